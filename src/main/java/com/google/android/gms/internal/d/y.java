package com.google.android.gms.internal.d;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

/**
 * Message with an int (field 1), a fixed64 value (field 2) and a string (field 3).
 */
public final class y extends ExtendableMessageNano<y> {

  // Shared empty array
  private static volatile y[] d;

  public static y[] b() {
    // Lazily initializes the empty array when needed.
    if (d == null) {
      synchronized (InternalNano.LAZY_INIT_LOCK) {
        if (d == null) {
          d = new y[0];
        }
      }
    }
    return d;
  }


  public int a;

  public long b;

  public String c;

  public y() {
    a = 0;
    b = 0L;
    c = "";
    unknownFieldData = null;
    cachedSize = -1;
  }
  @Override
  public final boolean equals(final Object that) {
    if (that == this) {
      return true;
    }
    if (!(that instanceof y)) {
      return false;
    }
    final y m = (y) that;
    if (this.a != m.a) {
      return false;
    }
    if (this.b != m.b) {
      return false;
    }
    if (this.c == null) {
      if (m.c != null) {
        return false;
      }
    } else if (!this.c.equals(m.c)) {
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
    result = (result * 31) + this.a;
    result = (result * 31) + (int) (this.b ^ (this.b >>> 32));
    result = (result * 31) + ((this.c == null) ? 0 : this.c.hashCode());
    result = (result * 31) + ((this.unknownFieldData == null) || this.unknownFieldData.isEmpty() ? 0 : this.unknownFieldData.hashCode());
    return result;
  }

  @Override
  public final void writeTo(final CodedOutputByteBufferNano output) throws IOException {
    if (this.a != 0) {
      output.writeInt32(1, this.a);
    }
    if (this.b != 0L) {
      output.writeFixed64(2, this.b);
    }
    if ((this.c != null) && !this.c.equals("")) {
      output.writeString(3, this.c);
    }
    super.writeTo(output);
  }

  @Override
  protected final int computeSerializedSize() {
    int size = super.computeSerializedSize();
    if (this.a != 0) {
      size += CodedOutputByteBufferNano.computeInt32Size(1, this.a);
    }
    if (this.b != 0L) {
      size += CodedOutputByteBufferNano.computeTagSize(2) + 8;
    }
    if ((this.c != null) && !this.c.equals("")) {
      size += CodedOutputByteBufferNano.computeStringSize(3, this.c);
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
        case 8: {
          this.a = input.readInt32();
          break;
        }
        case 17: {
          this.b = input.readFixed64();
          break;
        }
        case 26: {
          this.c = input.readString();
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
