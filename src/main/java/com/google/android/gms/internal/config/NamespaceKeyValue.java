/*
 * Pairs a string namespace (field 1) with a repeated list of KeyValue entries (field 2) and
 * converts it to and from the nano wire format; ConfigHolder nests arrays of this message. Each
 * KeyValue is written as a length-delimited embedded message. Parsing overwrites the namespace and
 * appends each run of field 2 entries to the existing array rather than replacing it. An empty
 * namespace and an empty list are defaults that are neither written nor counted.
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
 * Message with a string (field 1) and repeated {@link KeyValue} entries (field 2).
 */
public final class NamespaceKeyValue extends ExtendableMessageNano<NamespaceKeyValue> {

  // Shared empty array
  private static volatile NamespaceKeyValue[] emptyArray;

  /**
   * Returns one shared zero-length array, created lazily under the shared nano lock with a
   * re-check so concurrent first callers end up with the same instance.
   */
  public static NamespaceKeyValue[] emptyArray() {
    // Lazily initializes the empty array when needed.
    if (emptyArray == null) {
      synchronized (InternalNano.LAZY_INIT_LOCK) {
        if (emptyArray == null) {
          emptyArray = new NamespaceKeyValue[0];
        }
      }
    }
    return emptyArray;
  }


  public String namespace;

  public KeyValue[] keyValues;

  public NamespaceKeyValue() {
    namespace = "";
    // Shared zero-length array; merging builds a new array instead of writing into it.
    keyValues = KeyValue.emptyArray();
    unknownFieldData = null;
    cachedSize = -1;
  }
  @Override
  public final boolean equals(final Object that) {
    if (that == this) {
      return true;
    }
    if (!(that instanceof NamespaceKeyValue)) {
      return false;
    }
    final NamespaceKeyValue m = (NamespaceKeyValue) that;
    if (this.namespace == null) {
      if (m.namespace != null) {
        return false;
      }
    } else if (!this.namespace.equals(m.namespace)) {
      return false;
    }
    // Compares the entries through InternalNano rather than by array identity.
    if (!InternalNano.equals(this.keyValues, m.keyValues)) {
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
    result = (result * 31) + ((this.namespace == null) ? 0 : this.namespace.hashCode());
    result = (result * 31) + InternalNano.hashCode(this.keyValues);
    result = (result * 31) + ((this.unknownFieldData == null) || this.unknownFieldData.isEmpty() ? 0 : this.unknownFieldData.hashCode());
    return result;
  }

  @Override
  public final void writeTo(final CodedOutputByteBufferNano output) throws IOException {
    // Null and empty namespaces are both left out, so either one parses back as the default "".
    if ((this.namespace != null) && !this.namespace.equals("")) {
      output.writeString(1, this.namespace);
    }
    if ((this.keyValues != null) && (this.keyValues.length > 0)) {
      for (int i = 0; i < this.keyValues.length; i++) {
        final KeyValue element = this.keyValues[i];
        // Null elements are skipped, so a parsed copy has fewer entries than an array that held
        // nulls.
        if (element != null) {
          output.writeMessage(2, element);
        }
      }
    }
    super.writeTo(output);
  }

  @Override
  protected final int computeSerializedSize() {
    int size = super.computeSerializedSize();
    if ((this.namespace != null) && !this.namespace.equals("")) {
      size += CodedOutputByteBufferNano.computeStringSize(1, this.namespace);
    }
    if ((this.keyValues != null) && (this.keyValues.length > 0)) {
      for (int i = 0; i < this.keyValues.length; i++) {
        final KeyValue element = this.keyValues[i];
        if (element != null) {
          // Counts the tag, the length prefix and the nested message's own serialized size.
          size += CodedOutputByteBufferNano.computeMessageSize(2, element);
        }
      }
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
        case 10: {
          this.namespace = input.readString();
          break;
        }
        case 18: {
          // Tag 18 is field 2, length-delimited; the run of consecutive tag-18 entries is counted
          // first so one array holds old plus new entries, e.g. 1 existing and a run of 2 gives 3
          // slots.
          final int fieldLength = WireFormatNano.getRepeatedFieldArrayLength(input, 18);
          final int length = (this.keyValues == null) ? 0 : this.keyValues.length;
          final KeyValue[] newArray =
              new KeyValue[length + fieldLength];
          if (length != 0) {
            System.arraycopy(this.keyValues, 0, newArray, 0, length);
          }
          for (int i = length; i < newArray.length - 1; i++) {
            newArray[i] = new KeyValue();
            input.readMessage(newArray[i]);
            // Consumes the tag of the next entry in the run; the last entry is read after the loop
            // so the while loop reads the tag that follows it.
            input.readTag();
          }
          newArray[newArray.length - 1] =
              new KeyValue();
          input.readMessage(newArray[newArray.length - 1]);
          this.keyValues = newArray;
          break;
        }
        default: {
          // Unknown tags are stored for writing back; a false return ends parsing with the fields
          // read so far.
          if (!super.storeUnknownField(input, tag)) {
            return this;
          }
          break;
        }
      }
    }
  }

}
