package com.google.android.gms.internal.d;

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
public final class u extends ExtendableMessageNano<u> {

  // Shared empty array
  private static volatile u[] c;

  public static u[] b() {
    // Lazily initializes the empty array when needed.
    if (c == null) {
      synchronized (InternalNano.LAZY_INIT_LOCK) {
        if (c == null) {
          c = new u[0];
        }
      }
    }
    return c;
  }


  public String a;

  public byte[] b;

  public u() {
    a = "";
    b = WireFormatNano.EMPTY_BYTES;
    unknownFieldData = null;
    cachedSize = -1;
  }
  @Override
  public final boolean equals(final Object that) {
    if (that == this) {
      return true;
    }
    if (!(that instanceof u)) {
      return false;
    }
    final u m = (u) that;
    if (this.a == null) {
      if (m.a != null) {
        return false;
      }
    } else if (!this.a.equals(m.a)) {
      return false;
    }
    if (!Arrays.equals(this.b, m.b)) {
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
    result = (result * 31) + ((this.a == null) ? 0 : this.a.hashCode());
    result = (result * 31) + Arrays.hashCode(this.b);
    result = (result * 31) + ((this.unknownFieldData == null) || this.unknownFieldData.isEmpty() ? 0 : this.unknownFieldData.hashCode());
    return result;
  }

  @Override
  public final void writeTo(final CodedOutputByteBufferNano output) throws IOException {
    if ((this.a != null) && !this.a.equals("")) {
      output.writeString(1, this.a);
    }
    if (!Arrays.equals(this.b, WireFormatNano.EMPTY_BYTES)) {
      output.writeBytes(2, this.b);
    }
    super.writeTo(output);
  }

  @Override
  protected final int computeSerializedSize() {
    int size = super.computeSerializedSize();
    if ((this.a != null) && !this.a.equals("")) {
      size += CodedOutputByteBufferNano.computeStringSize(1, this.a);
    }
    if (!Arrays.equals(this.b, WireFormatNano.EMPTY_BYTES)) {
      size += CodedOutputByteBufferNano.computeTagSize(2) + CodedOutputByteBufferNano.computeBytesSizeNoTag(this.b);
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
          this.a = input.readString();
          break;
        }
        case 18: {
          this.b = input.readBytes();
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
