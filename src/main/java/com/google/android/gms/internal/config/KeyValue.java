/*
 * Holds one string key (field 1) and one byte-string value (field 2) and converts them to and from
 * the nano wire format; NamespaceKeyValue nests arrays of this message. An empty key and an empty
 * value are defaults that are neither written nor counted in the size, and parsing overwrites
 * either field each time its tag recurs.
 */
package com.google.android.gms.internal.config;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;
import java.util.Arrays;

/**
 * Message with a string (field 1) and a byte string (field 2).
 */
public final class KeyValue extends ExtendableMessageNano<KeyValue> {

  // Shared empty array
  private static volatile KeyValue[] emptyArray;

  /**
   * Returns one shared zero-length array used as the default for repeated KeyValue fields; the
   * volatile field and the second check inside the lock make concurrent first callers create it
   * once and all see the finished array.
   */
  public static KeyValue[] emptyArray() {
    // Lazily initializes the empty array when needed.
    if (emptyArray == null) {
      synchronized (InternalNano.LAZY_INIT_LOCK) {
        if (emptyArray == null) {
          emptyArray = new KeyValue[0];
        }
      }
    }
    return emptyArray;
  }


  public String key;

  public byte[] value;

  public KeyValue() {
    // These defaults are exactly what writeTo skips, so a new instance serializes to zero bytes.
    key = "";
    value = WireFormatNano.EMPTY_BYTES;
    unknownFieldData = null;
    cachedSize = -1;
  }
  @Override
  public final boolean equals(final Object that) {
    if (that == this) {
      return true;
    }
    if (!(that instanceof KeyValue)) {
      return false;
    }
    final KeyValue m = (KeyValue) that;
    if (this.key == null) {
      if (m.key != null) {
        return false;
      }
    } else if (!this.key.equals(m.key)) {
      return false;
    }
    // Compares byte contents, not array identity.
    if (!Arrays.equals(this.value, m.value)) {
      return false;
    }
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
    result = (result * 31) + ((this.key == null) ? 0 : this.key.hashCode());
    result = (result * 31) + Arrays.hashCode(this.value);
    result = (result * 31) + ((this.unknownFieldData == null) || this.unknownFieldData.isEmpty() ? 0 : this.unknownFieldData.hashCode());
    return result;
  }

  @Override
  public final void writeTo(final CodedOutputByteBufferNano output) throws IOException {
    if ((this.key != null) && !this.key.equals("")) {
      output.writeString(1, this.key);
    }
    // Compares contents, so any zero-length array counts as the default and is skipped.
    if (!Arrays.equals(this.value, WireFormatNano.EMPTY_BYTES)) {
      output.writeBytes(2, this.value);
    }
    super.writeTo(output);
  }

  @Override
  protected final int computeSerializedSize() {
    int size = super.computeSerializedSize();
    if ((this.key != null) && !this.key.equals("")) {
      size += CodedOutputByteBufferNano.computeStringSize(1, this.key);
    }
    if (!Arrays.equals(this.value, WireFormatNano.EMPTY_BYTES)) {
      // Adds the one-byte tag, the length varint and the bytes; a 3-byte value adds 1 + 1 + 3 = 5.
      size += CodedOutputByteBufferNano.computeTagSize(2) + CodedOutputByteBufferNano.computeBytesSizeNoTag(this.value);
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
        // Tag 10 is field 1 and tag 18 is field 2, both length-delimited.
        case 10: {
          this.key = input.readString();
          break;
        }
        case 18: {
          this.value = input.readBytes();
          break;
        }
        default: {
          // Unknown tags are stored and written back out later; a false return ends parsing with
          // the fields read so far.
          if (!super.storeUnknownField(input, tag)) {
            return this;
          }
          break;
        }
      }
    }
  }

}
