package com.google.android.gms.internal.d;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Message with repeated {@link w} entries (field 1), a fixed64 value (field 2)
 * and repeated byte strings (field 3).
 */
public final class t extends ExtendableMessageNano<t> {
  public w[] a;

  public long b;

  public byte[][] c;

  public t() {
    a = w.b();
    b = 0L;
    c = WireFormatNano.EMPTY_BYTES_ARRAY;
    unknownFieldData = null;
    cachedSize = -1;
  }
  @Override
  public final boolean equals(final Object that) {
    if (that == this) {
      return true;
    }
    if (!(that instanceof t)) {
      return false;
    }
    final t m = (t) that;
    if (!InternalNano.equals(this.a, m.a)) {
      return false;
    }
    if (this.b != m.b) {
      return false;
    }
    if (!InternalNano.equals(this.c, m.c)) {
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
    result = (result * 31) + InternalNano.hashCode(this.a);
    result = (result * 31) + (int) (this.b ^ (this.b >>> 32));
    result = (result * 31) + InternalNano.hashCode(this.c);
    result = (result * 31) + ((this.unknownFieldData == null) || this.unknownFieldData.isEmpty() ? 0 : this.unknownFieldData.hashCode());
    return result;
  }

  @Override
  public final void writeTo(final CodedOutputByteBufferNano output) throws IOException {
    if ((this.a != null) && (this.a.length > 0)) {
      for (int i = 0; i < this.a.length; i++) {
        final w element = this.a[i];
        if (element != null) {
          output.writeMessage(1, element);
        }
      }
    }
    if (this.b != 0L) {
      output.writeFixed64(2, this.b);
    }
    if ((this.c != null) && (this.c.length > 0)) {
      for (int i = 0; i < this.c.length; i++) {
        final byte[] element = this.c[i];
        if (element != null) {
          output.writeBytes(3, element);
        }
      }
    }
    super.writeTo(output);
  }

  @Override
  protected final int computeSerializedSize() {
    int size = super.computeSerializedSize();
    if ((this.a != null) && (this.a.length > 0)) {
      for (int i = 0; i < this.a.length; i++) {
        final w element = this.a[i];
        if (element != null) {
          size += CodedOutputByteBufferNano.computeMessageSize(1, element);
        }
      }
    }
    if (this.b != 0L) {
      size += CodedOutputByteBufferNano.computeTagSize(2) + 8;
    }
    if ((this.c != null) && (this.c.length > 0)) {
      int dataCount = 0;
      int dataSize = 0;
      for (int i = 0; i < this.c.length; i++) {
        final byte[] element = this.c[i];
        if (element != null) {
          ++dataCount;
          dataSize += CodedOutputByteBufferNano.computeBytesSizeNoTag(element);
        }
      }
      size += dataSize;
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
        case 10: {
          final int fieldLength = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
          final int length = (this.a == null) ? 0 : this.a.length;
          final w[] newArray =
              new w[length + fieldLength];
          if (length != 0) {
            System.arraycopy(this.a, 0, newArray, 0, length);
          }
          for (int i = length; i < newArray.length - 1; i++) {
            newArray[i] = new w();
            input.readMessage(newArray[i]);
            input.readTag();
          }
          newArray[newArray.length - 1] =
              new w();
          input.readMessage(newArray[newArray.length - 1]);
          this.a = newArray;
          break;
        }
        case 17: {
          this.b = input.readFixed64();
          break;
        }
        case 26: {
          final int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 26);
          final int length = (this.c == null) ? 0 : this.c.length;
          final byte[][] newArray = new byte[length + arrayLength][];
          if (length != 0) {
            System.arraycopy(this.c, 0, newArray, 0, length);
          }
          for (int i = length; i < newArray.length - 1; i++) {
            newArray[i] = input.readBytes();
            input.readTag();
          }
          newArray[newArray.length - 1] = input.readBytes();
          this.c = newArray;
          break;
        }
        default: {
          if (!super.storeUnknownField(input, tag)) {
            return this;
          }
          break;
        }
      }
    }
  }

}
