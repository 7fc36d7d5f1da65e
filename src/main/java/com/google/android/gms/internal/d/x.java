package com.google.android.gms.internal.d;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Message with three {@link t} messages (fields 1 to 3), a {@link v} message
 * (field 4) and repeated {@link y} entries (field 5).
 */
public final class x extends ExtendableMessageNano<x> {

  public t a;
  public t b;
  public t c;

  public v d;

  public y[] e;

  public x() {
    a = null;
    b = null;
    c = null;
    d = null;
    e = y.b();
    unknownFieldData = null;
    cachedSize = -1;
  }
  @Override
  public final boolean equals(final Object that) {
    if (that == this) {
      return true;
    }
    if (!(that instanceof x)) {
      return false;
    }
    final x m = (x) that;
    if (this.a == null) {
      if (m.a != null) {
        return false;
      }
    } else if (!this.a.equals(m.a)) {
      return false;
    }
    if (this.b == null) {
      if (m.b != null) {
        return false;
      }
    } else if (!this.b.equals(m.b)) {
      return false;
    }
    if (this.c == null) {
      if (m.c != null) {
        return false;
      }
    } else if (!this.c.equals(m.c)) {
      return false;
    }
    if (this.d == null) {
      if (m.d != null) {
        return false;
      }
    } else if (!this.d.equals(m.d)) {
      return false;
    }
    if (!InternalNano.equals(this.e, m.e)) {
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
    result = (result * 31) + ((this.b == null) ? 0 : this.b.hashCode());
    result = (result * 31) + ((this.c == null) ? 0 : this.c.hashCode());
    result = (result * 31) + ((this.d == null) ? 0 : this.d.hashCode());
    result = (result * 31) + InternalNano.hashCode(this.e);
    result = (result * 31) + ((this.unknownFieldData == null) || this.unknownFieldData.isEmpty() ? 0 : this.unknownFieldData.hashCode());
    return result;
  }

  @Override
  public final void writeTo(final CodedOutputByteBufferNano output) throws IOException {
    if (this.a != null) {
      output.writeMessage(1, this.a);
    }
    if (this.b != null) {
      output.writeMessage(2, this.b);
    }
    if (this.c != null) {
      output.writeMessage(3, this.c);
    }
    if (this.d != null) {
      output.writeMessage(4, this.d);
    }
    if ((this.e != null) && (this.e.length > 0)) {
      for (int i = 0; i < this.e.length; i++) {
        final y element = this.e[i];
        if (element != null) {
          output.writeMessage(5, element);
        }
      }
    }
    super.writeTo(output);
  }

  @Override
  protected final int computeSerializedSize() {
    int size = super.computeSerializedSize();
    if (this.a != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(1, this.a);
    }
    if (this.b != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(2, this.b);
    }
    if (this.c != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(3, this.c);
    }
    if (this.d != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(4, this.d);
    }
    if ((this.e != null) && (this.e.length > 0)) {
      for (int i = 0; i < this.e.length; i++) {
        final y element = this.e[i];
        if (element != null) {
          size += CodedOutputByteBufferNano.computeMessageSize(5, element);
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
          if (this.a == null) {
            this.a = new t();
          }
          input.readMessage(this.a);
          break;
        }
        case 18: {
          if (this.b == null) {
            this.b = new t();
          }
          input.readMessage(this.b);
          break;
        }
        case 26: {
          if (this.c == null) {
            this.c = new t();
          }
          input.readMessage(this.c);
          break;
        }
        case 34: {
          if (this.d == null) {
            this.d = new v();
          }
          input.readMessage(this.d);
          break;
        }
        case 42: {
          final int fieldLength = WireFormatNano.getRepeatedFieldArrayLength(input, 42);
          final int length = (this.e == null) ? 0 : this.e.length;
          final y[] newArray =
              new y[length + fieldLength];
          if (length != 0) {
            System.arraycopy(this.e, 0, newArray, 0, length);
          }
          for (int i = length; i < newArray.length - 1; i++) {
            newArray[i] = new y();
            input.readMessage(newArray[i]);
            input.readTag();
          }
          newArray[newArray.length - 1] =
              new y();
          input.readMessage(newArray[newArray.length - 1]);
          this.e = newArray;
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
