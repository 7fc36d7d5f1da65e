/*
 * Holds an int32 (field 1), a fixed64 (field 2) and a string (field 3) and converts them to and
 * from the nano wire format. Writing and sizing skip the same defaults of 0 and the empty string,
 * so the computed size matches the output. Parsing overwrites each field whenever its tag appears.
 * A lazily created shared empty array is provided for arrays of this type.
 */
package com.google.android.gms.internal.config;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

/**
 * Message with an int (field 1), a fixed64 value (field 2) and a string (field 3).
 */
public final class Resource extends ExtendableMessageNano<Resource> {

  // Shared empty array
  private static volatile Resource[] emptyArray;

  /**
   * Double-checked lazy creation under the shared nano lock; the volatile field lets other threads
   * see the finished array.
   */
  public static Resource[] emptyArray() {
    // Lazily initializes the empty array when needed.
    if (emptyArray == null) {
      synchronized (InternalNano.LAZY_INIT_LOCK) {
        if (emptyArray == null) {
          emptyArray = new Resource[0];
        }
      }
    }
    return emptyArray;
  }


  public int resourceId;

  public long appUpdateTime;

  public String namespace;

  public Resource() {
    resourceId = 0;
    appUpdateTime = 0L;
    namespace = "";
    unknownFieldData = null;
    // -1 marks the serialized size as not computed yet.
    cachedSize = -1;
  }
  @Override
  public final boolean equals(final Object that) {
    if (that == this) {
      return true;
    }
    if (!(that instanceof Resource)) {
      return false;
    }
    final Resource m = (Resource) that;
    if (this.resourceId != m.resourceId) {
      return false;
    }
    if (this.appUpdateTime != m.appUpdateTime) {
      return false;
    }
    if (this.namespace == null) {
      if (m.namespace != null) {
        return false;
      }
    } else if (!this.namespace.equals(m.namespace)) {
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
    result = (result * 31) + this.resourceId;
    // Folds the 64-bit time into an int by XORing its high and low halves, as Long.hashCode does.
    result = (result * 31) + (int) (this.appUpdateTime ^ (this.appUpdateTime >>> 32));
    result = (result * 31) + ((this.namespace == null) ? 0 : this.namespace.hashCode());
    result = (result * 31) + ((this.unknownFieldData == null) || this.unknownFieldData.isEmpty() ? 0 : this.unknownFieldData.hashCode());
    return result;
  }

  @Override
  public final void writeTo(final CodedOutputByteBufferNano output) throws IOException {
    if (this.resourceId != 0) {
      // A resourceId of 0 is not written; negative values take a 10-byte varint.
      output.writeInt32(1, this.resourceId);
    }
    if (this.appUpdateTime != 0L) {
      output.writeFixed64(2, this.appUpdateTime);
    }
    if ((this.namespace != null) && !this.namespace.equals("")) {
      output.writeString(3, this.namespace);
    }
    super.writeTo(output);
  }

  @Override
  protected final int computeSerializedSize() {
    int size = super.computeSerializedSize();
    if (this.resourceId != 0) {
      size += CodedOutputByteBufferNano.computeInt32Size(1, this.resourceId);
    }
    if (this.appUpdateTime != 0L) {
      // A one-byte tag plus 8 bytes, so any nonzero appUpdateTime adds 9 bytes regardless of
      // magnitude.
      size += CodedOutputByteBufferNano.computeTagSize(2) + 8;
    }
    if ((this.namespace != null) && !this.namespace.equals("")) {
      // Counts the tag, the UTF-8 length varint and the UTF-8 bytes, so "ab" adds 1 + 1 + 2 = 4.
      size += CodedOutputByteBufferNano.computeStringSize(3, this.namespace);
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
        // Tags 8, 17 and 26 are fields 1, 2 and 3 with varint, fixed64 and length-delimited wire
        // types.
        case 8: {
          this.resourceId = input.readInt32();
          break;
        }
        case 17: {
          this.appUpdateTime = input.readFixed64();
          break;
        }
        case 26: {
          this.namespace = input.readString();
          break;
        }
        default: {
          // Unknown tags are kept for writing back; a false return stops parsing and returns the
          // message as read so far.
          if (!super.storeUnknownField(input, tag)) {
            return this;
          }
          break;
        }
      }
    }
  }

}
