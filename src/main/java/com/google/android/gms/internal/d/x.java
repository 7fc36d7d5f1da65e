package com.google.android.gms.internal.d;

import java.io.IOException;

/**
 * Message with three {@link t} messages (fields 1 to 3), a {@link v} message
 * (field 4) and repeated {@link y} entries (field 5).
 */
public final class x extends ae<x> {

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
    f = null;
    g = -1;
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
    if (!ai.a(this.e, m.e)) {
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
    result = (result * 31) + ((this.a == null) ? 0 : this.a.hashCode());
    result = (result * 31) + ((this.b == null) ? 0 : this.b.hashCode());
    result = (result * 31) + ((this.c == null) ? 0 : this.c.hashCode());
    result = (result * 31) + ((this.d == null) ? 0 : this.d.hashCode());
    result = (result * 31) + ai.a(this.e);
    result = (result * 31) + ((this.f == null) || this.f.b() ? 0 : this.f.hashCode());
    return result;
  }

  @Override
  public final void a(final ac output) throws IOException {
    if (this.a != null) {
      output.a(1, this.a);
    }
    if (this.b != null) {
      output.a(2, this.b);
    }
    if (this.c != null) {
      output.a(3, this.c);
    }
    if (this.d != null) {
      output.a(4, this.d);
    }
    if ((this.e != null) && (this.e.length > 0)) {
      for (int i = 0; i < this.e.length; i++) {
        final y element = this.e[i];
        if (element != null) {
          output.a(5, element);
        }
      }
    }
    super.a(output);
  }

  @Override
  protected final int a() {
    int size = super.a();
    if (this.a != null) {
      size += ac.b(1, this.a);
    }
    if (this.b != null) {
      size += ac.b(2, this.b);
    }
    if (this.c != null) {
      size += ac.b(3, this.c);
    }
    if (this.d != null) {
      size += ac.b(4, this.d);
    }
    if ((this.e != null) && (this.e.length > 0)) {
      for (int i = 0; i < this.e.length; i++) {
        final y element = this.e[i];
        if (element != null) {
          size += ac.b(5, element);
        }
      }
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
          if (this.a == null) {
            this.a = new t();
          }
          input.a(this.a);
          break;
        }
        case 18: {
          if (this.b == null) {
            this.b = new t();
          }
          input.a(this.b);
          break;
        }
        case 26: {
          if (this.c == null) {
            this.c = new t();
          }
          input.a(this.c);
          break;
        }
        case 34: {
          if (this.d == null) {
            this.d = new v();
          }
          input.a(this.d);
          break;
        }
        case 42: {
          final int fieldLength = an.a(input, 42);
          final int length = (this.e == null) ? 0 : this.e.length;
          final y[] newArray =
              new y[length + fieldLength];
          if (length != 0) {
            System.arraycopy(this.e, 0, newArray, 0, length);
          }
          for (int i = length; i < newArray.length - 1; i++) {
            newArray[i] = new y();
            input.a(newArray[i]);
            input.a();
          }
          newArray[newArray.length - 1] =
              new y();
          input.a(newArray[newArray.length - 1]);
          this.e = newArray;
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
