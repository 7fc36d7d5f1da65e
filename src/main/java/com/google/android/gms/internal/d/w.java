package com.google.android.gms.internal.d;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Message with a string (field 1) and repeated {@link u} entries (field 2).
 */
public final class w extends ExtendableMessageNano<w> {

  // Shared empty array
  private static volatile w[] c;

  public static w[] b() {
    // Lazily initializes the empty array when needed.
    if (c == null) {
      synchronized (InternalNano.LAZY_INIT_LOCK) {
        if (c == null) {
          c = new w[0];
        }
      }
    }
    return c;
  }


  public String a;

  public u[] b;

  public w() {
    a = "";
    b = u.b();
    unknownFieldData = null;
    cachedSize = -1;
  }
  @Override
  public final boolean equals(final Object that) {
    if (that == this) {
      return true;
    }
    if (!(that instanceof w)) {
      return false;
    }
    final w m = (w) that;
    if (this.a == null) {
      if (m.a != null) {
        return false;
      }
    } else if (!this.a.equals(m.a)) {
      return false;
    }
    if (!InternalNano.equals(this.b, m.b)) {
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
    result = (result * 31) + InternalNano.hashCode(this.b);
    result = (result * 31) + ((this.unknownFieldData == null) || this.unknownFieldData.isEmpty() ? 0 : this.unknownFieldData.hashCode());
    return result;
  }

  @Override
  public final void writeTo(final CodedOutputByteBufferNano output) throws IOException {
    if ((this.a != null) && !this.a.equals("")) {
      output.writeString(1, this.a);
    }
    if ((this.b != null) && (this.b.length > 0)) {
      for (int i = 0; i < this.b.length; i++) {
        final u element = this.b[i];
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
    if ((this.a != null) && !this.a.equals("")) {
      size += CodedOutputByteBufferNano.computeStringSize(1, this.a);
    }
    if ((this.b != null) && (this.b.length > 0)) {
      for (int i = 0; i < this.b.length; i++) {
        final u element = this.b[i];
        if (element != null) {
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
          this.a = input.readString();
          break;
        }
        case 18: {
          final int fieldLength = WireFormatNano.getRepeatedFieldArrayLength(input, 18);
          final int length = (this.b == null) ? 0 : this.b.length;
          final u[] newArray =
              new u[length + fieldLength];
          if (length != 0) {
            System.arraycopy(this.b, 0, newArray, 0, length);
          }
          for (int i = length; i < newArray.length - 1; i++) {
            newArray[i] = new u();
            input.readMessage(newArray[i]);
            input.readTag();
          }
          newArray[newArray.length - 1] =
              new u();
          input.readMessage(newArray[newArray.length - 1]);
          this.b = newArray;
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
