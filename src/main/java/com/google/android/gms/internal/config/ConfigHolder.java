/*
 * Converts a message of three protobuf fields to and from the nano wire format: repeated
 * NamespaceKeyValue entries (each nesting its own KeyValue list), a fixed64 timestamp and repeated
 * raw byte payloads. writeTo and computeSerializedSize walk the fields in the same order and skip
 * the same defaults, so the computed size matches the bytes written. mergeFrom reads tags until
 * input ends. It appends repeated entries to the current arrays and overwrites the timestamp.
 * equals and hashCode cover every field and treat null and empty unknown-field data alike.
 */
package com.google.android.gms.internal.config;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Message with repeated {@link NamespaceKeyValue} entries (field 1), a fixed64 value (field 2)
 * and repeated byte strings (field 3).
 */
public final class ConfigHolder extends ExtendableMessageNano<ConfigHolder> {
  /**
   * Starts as the shared zero-length array from NamespaceKeyValue.emptyArray(); null elements are
   * skipped when writing and sizing.
   */
  public NamespaceKeyValue[] namespaceKeyValues;

  public long timestamp;

  /**
   * Each non-null element is written as its own field 3 entry.
   */
  public byte[][] experimentPayloads;

  public ConfigHolder() {
    namespaceKeyValues = NamespaceKeyValue.emptyArray();
    timestamp = 0L;
    experimentPayloads = WireFormatNano.EMPTY_BYTES_ARRAY;
    unknownFieldData = null;
    // -1 marks the serialized size as not computed yet.
    cachedSize = -1;
  }
  @Override
  public final boolean equals(final Object that) {
    if (that == this) {
      return true;
    }
    if (!(that instanceof ConfigHolder)) {
      return false;
    }
    final ConfigHolder m = (ConfigHolder) that;
    if (!InternalNano.equals(this.namespaceKeyValues, m.namespaceKeyValues)) {
      return false;
    }
    if (this.timestamp != m.timestamp) {
      return false;
    }
    if (!InternalNano.equals(this.experimentPayloads, m.experimentPayloads)) {
      return false;
    }
    // Null and empty unknown-field data count as equal, matching hashCode, which adds 0 in both
    // cases.
    if ((this.unknownFieldData == null) || this.unknownFieldData.isEmpty()) {
      return (m.unknownFieldData == null) || m.unknownFieldData.isEmpty();
    } else {
      return this.unknownFieldData.equals(m.unknownFieldData);
    }
  }

  @Override
  public final int hashCode() {
    int result = 17;
    result = (result * 31) + this.getClass().getName().hashCode();
    result = (result * 31) + InternalNano.hashCode(this.namespaceKeyValues);
    // Folds the 64-bit value into an int by XORing its high and low halves, as Long.hashCode does.
    result = (result * 31) + (int) (this.timestamp ^ (this.timestamp >>> 32));
    result = (result * 31) + InternalNano.hashCode(this.experimentPayloads);
    result = (result * 31) + ((this.unknownFieldData == null) || this.unknownFieldData.isEmpty() ? 0 : this.unknownFieldData.hashCode());
    return result;
  }

  @Override
  public final void writeTo(final CodedOutputByteBufferNano output) throws IOException {
    if ((this.namespaceKeyValues != null) && (this.namespaceKeyValues.length > 0)) {
      for (int i = 0; i < this.namespaceKeyValues.length; i++) {
        final NamespaceKeyValue element = this.namespaceKeyValues[i];
        if (element != null) {
          output.writeMessage(1, element);
        }
      }
    }
    // Zero is the default and is not written, so a parsed zero and an absent field look the same.
    if (this.timestamp != 0L) {
      output.writeFixed64(2, this.timestamp);
    }
    if ((this.experimentPayloads != null) && (this.experimentPayloads.length > 0)) {
      for (int i = 0; i < this.experimentPayloads.length; i++) {
        final byte[] element = this.experimentPayloads[i];
        if (element != null) {
          output.writeBytes(3, element);
        }
      }
    }
    super.writeTo(output);
  }

  @Override
  protected final int computeSerializedSize() {
    // Must skip exactly the values writeTo skips, because the runtime uses this size as the length
    // prefix when the message is nested.
    int size = super.computeSerializedSize();
    if ((this.namespaceKeyValues != null) && (this.namespaceKeyValues.length > 0)) {
      for (int i = 0; i < this.namespaceKeyValues.length; i++) {
        final NamespaceKeyValue element = this.namespaceKeyValues[i];
        if (element != null) {
          size += CodedOutputByteBufferNano.computeMessageSize(1, element);
        }
      }
    }
    if (this.timestamp != 0L) {
      // A fixed64 takes a one-byte tag plus 8 bytes, so 9 bytes.
      size += CodedOutputByteBufferNano.computeTagSize(2) + 8;
    }
    if ((this.experimentPayloads != null) && (this.experimentPayloads.length > 0)) {
      int dataCount = 0;
      int dataSize = 0;
      for (int i = 0; i < this.experimentPayloads.length; i++) {
        final byte[] element = this.experimentPayloads[i];
        if (element != null) {
          ++dataCount;
          dataSize += CodedOutputByteBufferNano.computeBytesSizeNoTag(element);
        }
      }
      size += dataSize;
      // Field 3's tag is 26, a single varint byte, so each non-null payload adds one tag byte; for
      // two 3-byte payloads, dataSize is 2 × (1 length byte + 3) = 8 and the total added is 10.
      size += 1 * dataCount;
    }
    return size;
  }

  @Override
  public final MessageNano mergeFrom(final CodedInputByteBufferNano input) throws IOException {
    while (true) {
      final int tag = input.readTag();
      switch (tag) {
        case 0:
          // End of input.
          return this;
        // Tag 10 is field 1 with the length-delimited wire type (1 << 3 | 2).
        case 10: {
          // Counts the run of consecutive tag-10 entries ahead and returns to its start, so the
          // array grows once per run and existing entries are kept; with 2 existing entries and a
          // run of 3, newArray has 5 slots and slots 2 to 4 are filled.
          final int fieldLength = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
          final int length = (this.namespaceKeyValues == null) ? 0 : this.namespaceKeyValues.length;
          final NamespaceKeyValue[] newArray =
              new NamespaceKeyValue[length + fieldLength];
          if (length != 0) {
            System.arraycopy(this.namespaceKeyValues, 0, newArray, 0, length);
          }
          for (int i = length; i < newArray.length - 1; i++) {
            newArray[i] = new NamespaceKeyValue();
            input.readMessage(newArray[i]);
            // Consumes the next entry's tag, already known to be 10; the last entry is read after
            // the loop without this, so the while loop reads whatever tag follows.
            input.readTag();
          }
          newArray[newArray.length - 1] =
              new NamespaceKeyValue();
          input.readMessage(newArray[newArray.length - 1]);
          this.namespaceKeyValues = newArray;
          break;
        }
        // Tag 17 is field 2 with the fixed64 wire type (2 << 3 | 1); a later occurrence overwrites
        // an earlier one.
        case 17: {
          this.timestamp = input.readFixed64();
          break;
        }
        // Tag 26 is field 3, length-delimited; payloads are appended in runs the same way as field
        // 1 entries.
        case 26: {
          final int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 26);
          final int length = (this.experimentPayloads == null) ? 0 : this.experimentPayloads.length;
          final byte[][] newArray = new byte[length + arrayLength][];
          if (length != 0) {
            System.arraycopy(this.experimentPayloads, 0, newArray, 0, length);
          }
          for (int i = length; i < newArray.length - 1; i++) {
            newArray[i] = input.readBytes();
            input.readTag();
          }
          newArray[newArray.length - 1] = input.readBytes();
          this.experimentPayloads = newArray;
          break;
        }
        default: {
          // Unrecognized tags are kept as unknown field data so that super.writeTo emits them
          // again; when this returns false, parsing stops and the message read so far is returned.
          if (!super.storeUnknownField(input, tag)) {
            return this;
          }
          break;
        }
      }
    }
  }

}
