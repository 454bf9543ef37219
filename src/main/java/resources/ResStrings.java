/*
 * Names the string resource ids of the TV options' price texts. Each constant forwards one
 * R.string id unchanged.
 */
package resources;

import com.welvelia.android.normeren.R;

/**
 * Price texts of the TV options.
 */
public final class ResStrings {
  public static final int discountMonthsThenPrice = R.string.discount_months_then_price;

  public static final int firstMonthDiscountPrice = R.string.first_month_discount_price;

  public static final int firstMonthFree = R.string.first_month_free;

  public static final int freeThenPrice = R.string.free_then_price;

  public static final int monthsFree = R.string.months_free;

  public static final int pricePerMonth = R.string.price_per_month;
}
