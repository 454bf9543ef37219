/*
 * Gson response carrying one success flag, which stays false when the JSON omits it. equals
 * compares that flag, and hashCode maps true to 1 and false to 0.
 */
package app.purchase.model

import com.google.gson.annotations.SerializedName

class ConfirmTransactionResult(@field:SerializedName("success")
                               val isSuccess: Boolean = false) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ConfirmTransactionResult) return false

        return isSuccess == other.isSuccess
    }

    override fun hashCode(): Int {
        return if (isSuccess) 1 else 0
    }

    override fun toString(): String {
        return "ConfirmTransactionResultIxreVo(success=$isSuccess)"
    }
}
