/*
 * An immutable protobuf lite message that holds a repeated list of DurationText entries as field 1
 * (wire tag 10), plus the raw bytes of any fields it does not recognize. A message comes from one
 * of three places: PARSER runs the streaming constructor over a CodedInputStream,
 * Builder.buildPartial hands over the builder's list, or the static default instance holds an
 * empty list. Bit 1 of mutableBitField0 in the parser, and of bitField0 in the builder, records
 * whether the list is a private ArrayList or one that may be shared and must be copied or wrapped
 * first. The serialized size is computed once and then cached.
 */
package proto.items;

import java.util.List;

public final class ItemListMessage extends com.google.protobuf.GeneratedMessageLite implements com.google.protobuf.MessageLiteOrBuilder{
	/**
	 * Each parse goes through the private streaming constructor, so reading entries and capturing
	 * unknown bytes both happen there.
	 */
	public static com.google.protobuf.Parser<ItemListMessage> PARSER = new com.google.protobuf.AbstractParser<ItemListMessage>() {
		@Override
		public ItemListMessage parsePartialFrom(com.google.protobuf.CodedInputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws com.google.protobuf.InvalidProtocolBufferException {
			return new ItemListMessage(input, extensionRegistry);
		}
	};

	/**
	 * The noInit constructor leaves items null, and the static block then calls initFields(), so
	 * the default instance carries the shared empty list by the time any caller can reach it.
	 */
	private static final ItemListMessage defaultInstance = new ItemListMessage(true);

	static {
		defaultInstance.initFields();
	}

	public static ItemListMessage getDefaultInstance() {
		return defaultInstance;
	}

	public ItemListMessage getDefaultInstanceForType() {
		return defaultInstance;
	}

	private final com.google.protobuf.ByteString unknownFields;
	/**
	 * -1 means not yet checked, 1 means initialized and 0 means not; this message has no required
	 * fields, so isInitialized() only ever stores 1.
	 */
	private byte memoizedIsInitialized = -1;
	/**
	 * -1 means the size is not computed yet. It is cached on the first call to getSerializedSize(), which is only
	 * valid because a built message is never changed.
	 */
	private int memoizedSerializedSize = -1;

	/**
	 * Once a message is built this list is never modified: it is the shared emptyList, a list
	 * wrapped as unmodifiable in the parser's finally block, or the builder's list that
	 * buildPartial wraps before handing it over.
	 */
	private List<DurationText> items;

	private void initFields() {
		items = java.util.Collections.emptyList();
	}

	public static ItemListMessage.Builder newBuilder() {
		return ItemListMessage.Builder.create();
	}

	public static ItemListMessage.Builder newBuilderFrom(ItemListMessage prototype) {
		return newBuilder().mergeFrom(prototype);
	}

	@Override
	public ItemListMessage.Builder newBuilderForType() {
		return newBuilder();
	}

	@Override
	public ItemListMessage.Builder toBuilder() {
		return newBuilderFrom(this);
	}

	@Override
	public int getSerializedSize() {
		int size = memoizedSerializedSize;
		if (size != -1) {
			return size;
		}

		int serialized = 0;
		for (int i = 0; i < items.size(); i++) {
			// Each entry costs its tag, a varint length and its own bytes. For example, entries of
			// 5 and 3 bytes give (1+1+5)+(1+1+3) = 12, and the unknown bytes are added to that.
			serialized += com.google.protobuf.CodedOutputStream.computeMessageSize(1, items.get(i));
		}

		return memoizedSerializedSize = serialized + unknownFields.size();
	}

	@Override
	public void writeTo(com.google.protobuf.CodedOutputStream output) throws java.io.IOException {
		// Computes and caches the size before anything is written, the same pass getSerializedSize() makes on its
		// own.
		getSerializedSize();
		for (int i = 0; i < items.size(); i++) {
			// Entries are written in list order, and the unknown bytes follow unchanged, so a
			// read-then-write round trip keeps fields this class does not know.
			output.writeMessage(1, items.get(i));
		}
		output.writeRawBytes(unknownFields);
	}

	@Override
	public com.google.protobuf.Parser<ItemListMessage> getParserForType() {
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

		// No field needs checking, so the result is cached as true straight away.
		memoizedIsInitialized = 1;

		return true;
	}

	public int getItemCount() {
		return items.size();
	}

	/**
	 * The stored list itself is returned; it cannot be modified, so callers cannot change the
	 * message through it.
	 */
	public List<DurationText> getItemList() {
		return items;
	}

	private ItemListMessage(com.google.protobuf.GeneratedMessageLite.Builder builder) {
		super(builder);
		// items is not set here; buildPartial assigns it right after this constructor returns.
		this.unknownFields = builder.getUnknownFields();
	}

	private ItemListMessage(boolean noInit) {
		this.unknownFields = com.google.protobuf.ByteString.EMPTY;
	}

	/**
	 * Reads tag by tag until tag 0 (end of input) or until an end tag makes parseUnknownField() return false. The
	 * finally block runs even when parsing fails, so a partly read message is still frozen and
	 * keeps its unknown fields.
	 */
	private ItemListMessage(com.google.protobuf.CodedInputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws com.google.protobuf.InvalidProtocolBufferException {
		initFields();
		// Bit 1 is set once this constructor swaps the shared empty list for its own ArrayList, so
		// the finally block knows whether there is a list to wrap.
		int mutableBitField0 = 0;
		com.google.protobuf.ByteString.Output unknownFieldsBuilder =
			com.google.protobuf.ByteString.newOutput();
		com.google.protobuf.CodedOutputStream output =
			com.google.protobuf.CodedOutputStream.newInstance(unknownFieldsBuilder, 1);
		boolean done = false;
		try {
			while (!done) {
				int tag = input.readTag();
				switch (tag) {
				case 0:
					done = true;
					break;
				default: {
					// parseUnknownField receives every tag except 0 and 10, along with the output
					// that collects unknown bytes; a false return ends the loop.
					if (!parseUnknownField(input, output, extensionRegistry, tag)) {
						done = true;
					}
					break;
				}
				// 10 is field 1 with wire type 2, length-delimited (1 << 3 | 2). The first
				// occurrence creates the list and later ones append to it, so entries keep their
				// wire order and duplicates are kept.
				case 10: {
					if ((mutableBitField0 & 1) != 1) {
						items = new java.util.ArrayList<DurationText>();
						mutableBitField0 |= 1;
					}
					items.add(input.readMessage(DurationText.PARSER, extensionRegistry));
					break;
				}
				}
			}
		} catch(com.google.protobuf.InvalidProtocolBufferException e) {
			// The exception carries this partly parsed message. Builder.mergeFrom reads it back with
			// getUnfinishedMessage() and merges what was read.
			throw e.setUnfinishedMessage(this);
		} catch(java.io.IOException exception) {
			// Other read failures are wrapped so callers see a single exception type, which still
			// carries the partly read message.
			throw new com.google.protobuf.InvalidProtocolBufferException(exception.getMessage()).setUnfinishedMessage(this);
		} finally {
			if ((mutableBitField0 & 1) == 1) {
				items = java.util.Collections.unmodifiableList(items);
			}
			try {
				// The flush must happen before the bytes are taken; putting toByteString in an
				// inner finally block sets the final unknownFields field even when the flush
				// fails.
				output.flush();
			} catch(java.io.IOException ignored) { } finally {
				this.unknownFields = unknownFieldsBuilder.toByteString();
			}
			makeExtensionsImmutable();
		}
	}

	/**
	 * Collects entries and unknown bytes from merged messages or streams. buildPartial shares its
	 * list with the result instead of copying it.
	 */
	public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<ItemListMessage, ItemListMessage.Builder> implements com.google.protobuf.MessageLiteOrBuilder {
		/**
		 * Bit 1 set means items is an ArrayList owned only by this builder. Clear means items may
		 * be the empty list or a list a message also holds, so it must be copied before any
		 * change.
		 */
		private int bitField0;

		private java.util.List<DurationText> items = java.util.Collections.emptyList();

		private Builder() {
			maybeForceBuilderInitialization();
		}

		private static ItemListMessage.Builder create() {
			return new ItemListMessage.Builder();
		}

		public ItemListMessage getDefaultInstanceForType() {
			return ItemListMessage.getDefaultInstance();
		}

		public final boolean isInitialized() {
			return true;
		}

		@Override
		public ItemListMessage.Builder clone() {
			// The snapshot built by buildPartial clears bit 1, so the old and new builders share
			// one list until either of them copies it on write.
			return create().mergeFrom(buildPartial());
		}

		@Override
		public ItemListMessage build() {
			ItemListMessage result = buildPartial();
			// isInitialized() always returns true here, so this branch does not throw for this
			// message.
			if (!result.isInitialized()) {
				throw newUninitializedMessageException(result);
			}

			return result;
		}

		public ItemListMessage buildPartial() {
			ItemListMessage result = new ItemListMessage(this);

			// Wrapping the list and clearing the bit lets the message and the builder share one
			// read-only list; a later addAll goes through ensureItemsIsMutable and copies first,
			// so the built message stays unchanged.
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
		public ItemListMessage.Builder mergeFrom(ItemListMessage other) {
			// Merging the default instance changes nothing, and returning early also skips the
			// unknown-byte concat.
			if (other == ItemListMessage.getDefaultInstance()) {
				return this;
			}

			if (!other.items.isEmpty()) {
				// An empty builder adopts the other message's list without copying and clears the
				// bit to mark it as shared. Example: merging [a, b] and then [c] gives a new
				// ArrayList [a, b, c], and the first message's list stays [a, b].
				if (items.isEmpty()) {
					items = other.items;
					bitField0 = (bitField0 & ~1);
				} else {
					ensureItemsIsMutable();
					items.addAll(other.items);
				}
			}

			// Unknown bytes are appended in merge order, after those already held.
			setUnknownFields(getUnknownFields().concat(other.unknownFields));

			return this;
		}

		@Override
		public ItemListMessage.Builder mergeFrom(com.google.protobuf.CodedInputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws java.io.IOException {
			ItemListMessage parsedMessage = null;
			try {
				parsedMessage = ItemListMessage.PARSER.parsePartialFrom(input, extensionRegistry);
			} catch(com.google.protobuf.InvalidProtocolBufferException e) {
				// The partly read message comes from the exception, so the finally block below
				// merges whatever entries were read before the failure, and then the exception
				// propagates.
				parsedMessage = (ItemListMessage) e.getUnfinishedMessage();
				throw e;
			} finally {
				if (parsedMessage != null) {
					mergeFrom(parsedMessage);
				}
			}

			return this;
		}

		private void ensureItemsIsMutable() {
			// The copy is taken only once; after that the bit stays set and further appends go
			// straight into this builder's own ArrayList.
			if ((bitField0 & 1) != 1) {
				items = new java.util.ArrayList<DurationText>(items);
				bitField0 |= 1;
			}
		}
	}

}
