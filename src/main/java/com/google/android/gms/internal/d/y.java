package com.google.android.gms.internal.d;

import java.io.IOException;

/**
 * Message with an int (field 1), a fixed64 value (field 2) and a string (field 3).
 */
public final class y extends ae<y> {

  // Shared empty array
  private static volatile y[] d;

  public static y[] b() {
    // Lazily initializes the empty array when needed.
    if (d == null) {
      synchronized (ai.b) {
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
    f = null;
    g = -1;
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
    result = (result * 31) + this.a;
    result = (result * 31) + (int) (this.b ^ (this.b >>> 32));
    result = (result * 31) + ((this.c == null) ? 0 : this.c.hashCode());
    result = (result * 31) + ((this.f == null) || this.f.b() ? 0 : this.f.hashCode());
    return result;
  }

  @Override
  public final void a(final ac output) throws IOException {
    if (this.a != 0) {
      output.a(1, this.a);
    }
    if (this.b != 0L) {
      output.a(2, this.b);
    }
    if ((this.c != null) && !this.c.equals("")) {
      output.a(3, this.c);
    }
    super.a(output);
  }

  @Override
  protected final int a() {
    int size = super.a();
    if (this.a != 0) {
      size += ac.b(1, this.a);
    }
    if (this.b != 0L) {
      size += ac.b(2) + 8;
    }
    if ((this.c != null) && !this.c.equals("")) {
      size += ac.b(3, this.c);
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
        case 8: {
          this.a = input.d();
          break;
        }
        case 17: {
          this.b = input.e();
          break;
        }
        case 26: {
          this.c = input.b();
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
