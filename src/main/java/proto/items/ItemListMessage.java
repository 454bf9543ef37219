package proto.items;

import java.util.List;

/**
 * Message with one repeated field, number 1, holding DurationText entries. Tags it does not
 * recognise are kept in unknownFields and written back out unchanged.
 */
public final class ItemListMessage extends ql.i_2 implements ql.r_2{
	public static ql.s_2<ItemListMessage> PARSER = new ql.b_2<ItemListMessage>() {
		@Override
		public ItemListMessage c(ql.e input, ql.g_2 extensionRegistry) throws ql.k_2 {
			return new ItemListMessage(input, extensionRegistry);
		}
	};

	/**
	 * Built with the constructor that skips parsing. The static block then sets items to the
	 * immutable empty list, so this instance never has a null list.
	 */
	private static final ItemListMessage defaultInstance = new ItemListMessage(true);

	static {
		defaultInstance.initFields();
	}

	public static ItemListMessage getDefaultInstance() {
		return defaultInstance;
	}

	private final ql.d_2 unknownFields;
	private byte memoizedIsInitialized = -1;
	/**
	 * -1 means the size is not computed yet. It is cached on the first call to b(), which is only
	 * valid because a built message is never changed.
	 */
	private int memoizedSerializedSize = -1;

	private List<DurationText> items;

	private void initFields() {
		items = java.util.Collections.emptyList();
	}

	public static ItemListMessage.Builder newBuilder() {
		return ItemListMessage.Builder.create();
	}

	public static ItemListMessage.Builder newBuilderFrom(ItemListMessage prototype) {
		return newBuilder().m(prototype);
	}

	@Override
	public ItemListMessage.Builder d() {
		return newBuilder();
	}

	@Override
	public ItemListMessage.Builder a() {
		return newBuilderFrom(this);
	}

	@Override
	public int b() {
		int size = memoizedSerializedSize;
		if (size != -1) {
			return size;
		}

		int serialized = 0;
		for (int i = 0; i < items.size(); i++) {
			serialized += ql.f_2.s(1, items.get(i));
		}

		return memoizedSerializedSize = serialized + unknownFields.size();
	}

	@Override
	public void e(ql.f_2 output) throws java.io.IOException {
		// Computes and caches the size before anything is written, the same pass b() makes on its
		// own.
		b();
		for (int i = 0; i < items.size(); i++) {
			output.d0(1, items.get(i));
		}
		output.i0(unknownFields);
	}

	@Override
	public ql.s_2<ItemListMessage> g() {
		return PARSER;
	}

	@Override
	public final boolean isInitialized() {
		byte initialized = memoizedIsInitialized;
		if (initialized == 1) {
			return true;
		}
		if (initialized == 0) {
			return false;
		}

		// There are no required fields, so the first check always succeeds and caches 1.
		memoizedIsInitialized = 1;

		return true;
	}

	public int getItemCount() {
		return items.size();
	}

	public List<DurationText> getItemList() {
		return items;
	}

	private ItemListMessage(ql.i_2.b_2 builder) {
		super(builder);
		this.unknownFields = builder.l();
	}

	private ItemListMessage(boolean noInit) {
		this.unknownFields = ql.d_2.a;
	}

	/**
	 * Reads tag by tag until tag 0 (end of input) or until an end tag makes p() return false. The
	 * finally block runs even when parsing fails, so a partly read message is still frozen and
	 * keeps its unknown fields.
	 */
	private ItemListMessage(ql.e input, ql.g_2 extensionRegistry) throws ql.k_2 {
		initFields();
		int mutableBitField0 = 0;
		ql.d_2.b_2 unknownFieldsBuilder =
			ql.d_2.t();
		ql.f_2 output =
			ql.f_2.J(unknownFieldsBuilder, 1);
		boolean done = false;
		try {
			while (!done) {
				int tag = input.K();
				switch (tag) {
				case 0:
					done = true;
					break;
				default: {
					// Unrecognised tags are copied into the unknown-field output.
					if (!p(input, output, extensionRegistry, tag)) {
						done = true;
					}
					break;
				}
				// Tag 10 is field 1 with the length-delimited wire type, (1 << 3) | 2. The first
				// entry replaces the shared immutable empty list with a new ArrayList, and bit 1
				// records that this has happened.
				case 10: {
					if ((mutableBitField0 & 1) != 1) {
						items = new java.util.ArrayList<DurationText>();
						mutableBitField0 |= 1;
					}
					items.add(input.u(DurationText.PARSER, extensionRegistry));
					break;
				}
				}
			}
		} catch(ql.k_2 e) {
			// The exception carries this partly parsed message. Builder.i reads it back with a()
			// and merges what was read.
			throw e.i(this);
		} catch(java.io.IOException exception) {
			throw new ql.k_2(exception.getMessage()).i(this);
		} finally {
			if ((mutableBitField0 & 1) == 1) {
				// Only a list this parser created is wrapped, so the shared empty list is never
				// wrapped again.
				items = java.util.Collections.unmodifiableList(items);
			}
			try {
				output.I();
			} catch(java.io.IOException ignored) { } finally {
				this.unknownFields = unknownFieldsBuilder.i();
			}
			m();
		}
	}

	public static final class Builder extends ql.i_2.b_2<ItemListMessage, ItemListMessage.Builder> implements ql.r_2 {
		private int bitField0;

		private java.util.List<DurationText> items = java.util.Collections.emptyList();

		private Builder() {
			maybeForceBuilderInitialization();
		}

		private static ItemListMessage.Builder create() {
			return new ItemListMessage.Builder();
		}

		@Override
		public ItemListMessage.Builder clone() {
			return create().m(buildPartial());
		}

		@Override
		public ItemListMessage build() {
			ItemListMessage result = buildPartial();
			if (!result.isInitialized()) {
				throw ql.a_2.a_3.h(result);
			}

			return result;
		}

		public ItemListMessage buildPartial() {
			ItemListMessage result = new ItemListMessage(this);

			// Freezes the builder's list and hands it to the result. Clearing bit 1 makes the next
			// change copy the list first, so the built message's list is never mutated.
			if ((bitField0 & 1) == 1) {
				items = java.util.Collections.unmodifiableList(items);
				bitField0 = bitField0 & ~1;
			}
			result.items = items;

			return result;
		}

		private void maybeForceBuilderInitialization() {
		}

		@Override
		public ItemListMessage.Builder m(ItemListMessage other) {
			// Merging the default instance changes nothing, so it returns early.
			if (other == ItemListMessage.getDefaultInstance()) {
				return this;
			}

			if (!other.items.isEmpty()) {
				// An empty builder shares the other message's immutable list instead of copying
				// it. The cleared bit forces a copy before any later add.
				if (items.isEmpty()) {
					items = other.items;
					bitField0 = (bitField0 & ~1);
				} else {
					ensureItemsIsMutable();
					items.addAll(other.items);
				}
			}

			n(l().c(other.unknownFields));

			return this;
		}

		@Override
		public ItemListMessage.Builder i(ql.e input, ql.g_2 extensionRegistry) throws java.io.IOException {
			ItemListMessage parsedMessage = null;
			try {
				parsedMessage = ItemListMessage.PARSER.c(input, extensionRegistry);
			} catch(ql.k_2 e) {
				parsedMessage = (ItemListMessage) e.a();
				throw e;
			} finally {
				// Whatever was parsed before a failure is still merged, and then the exception is
				// rethrown.
				if (parsedMessage != null) {
					m(parsedMessage);
				}
			}

			return this;
		}

		private void ensureItemsIsMutable() {
			// Copy-on-write: the list is copied only the first time it is changed after being
			// shared.
			if ((bitField0 & 1) != 1) {
				items = new java.util.ArrayList<DurationText>(items);
				bitField0 |= 1;
			}
		}
	}

}
