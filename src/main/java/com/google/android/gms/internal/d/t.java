package com.google.android.gms.internal.d;

import java.io.IOException;

/**
 * Message with repeated {@link w} entries (field 1), a fixed64 value (field 2)
 * and repeated byte strings (field 3).
 */
public final class t extends ae<t> {
  public w[] a;

  public long b;

  public byte[][] c;

  public t() {
    a = w.b();
    b = 0L;
    c = an.a;
    f = null;
    g = -1;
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
    if (!ai.a(this.a, m.a)) {
      return false;
    }
    if (this.b != m.b) {
      return false;
    }
    if (!ai.a(this.c, m.c)) {
      return false;
    }
    if ((this.f == null) || this.f.b()) {
      return (m.f == null) || m.f.b();
    } else {
      return this.f.equals(m.f);
    }
  }

  @Override
  public final int hashCode() {
    int result = 17;
    result = (result * 31) + this.getClass().getName().hashCode();
    result = (result * 31) + ai.a(this.a);
    result = (result * 31) + (int) (this.b ^ (this.b >>> 32));
    result = (result * 31) + ai.a(this.c);
    result = (result * 31) + ((this.f == null) || this.f.b() ? 0 : this.f.hashCode());
    return result;
  }

  @Override
  public final void a(final ac output) throws IOException {
    if ((this.a != null) && (this.a.length > 0)) {
      for (int i = 0; i < this.a.length; i++) {
        final w element = this.a[i];
        if (element != null) {
          output.a(1, element);
        }
      }
    }
    if (this.b != 0L) {
      output.a(2, this.b);
    }
    if ((this.c != null) && (this.c.length > 0)) {
      for (int i = 0; i < this.c.length; i++) {
        final byte[] element = this.c[i];
        if (element != null) {
          output.a(3, element);
        }
      }
    }
    super.a(output);
  }

  @Override
  protected final int a() {
    int size = super.a();
    if ((this.a != null) && (this.a.length > 0)) {
      for (int i = 0; i < this.a.length; i++) {
        final w element = this.a[i];
        if (element != null) {
          size += ac.b(1, element);
        }
      }
    }
    if (this.b != 0L) {
      size += ac.b(2) + 8;
    }
    if ((this.c != null) && (this.c.length > 0)) {
      int dataCount = 0;
      int dataSize = 0;
      for (int i = 0; i < this.c.length; i++) {
        final byte[] element = this.c[i];
        if (element != null) {
          ++dataCount;
          dataSize += ac.b(element);
        }
      }
      size += dataSize;
      size += 1 * dataCount;
    }
    return size;
  }

  @Override
  public final ak a(final aa input) throws IOException {
    while (true) {
      final int tag = input.a();
      switch (tag) {
        case 0:
          // End of input.
          return this;
        case 10: {
          final int fieldLength = an.a(input, 10);
          final int length = (this.a == null) ? 0 : this.a.length;
          final w[] newArray =
              new w[length + fieldLength];
          if (length != 0) {
            System.arraycopy(this.a, 0, newArray, 0, length);
          }
          for (int i = length; i < newArray.length - 1; i++) {
            newArray[i] = new w();
            input.a(newArray[i]);
            input.a();
          }
          newArray[newArray.length - 1] =
              new w();
          input.a(newArray[newArray.length - 1]);
          this.a = newArray;
          break;
        }
        case 17: {
          this.b = input.e();
          break;
        }
        case 26: {
          final int arrayLength = an.a(input, 26);
          final int length = (this.c == null) ? 0 : this.c.length;
          final byte[][] newArray = new byte[length + arrayLength][];
          if (length != 0) {
            System.arraycopy(this.c, 0, newArray, 0, length);
          }
          for (int i = length; i < newArray.length - 1; i++) {
            newArray[i] = input.c();
            input.a();
          }
          newArray[newArray.length - 1] = input.c();
          this.c = newArray;
          break;
        }
        default: {
          if (!super.a(input, tag)) {
            return this;
          }
          break;
        }
      }
    }
  }

}
