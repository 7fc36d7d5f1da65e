package com.google.android.gms.internal.d;

import java.io.IOException;
import java.util.Arrays;

/**
 * Message with a string (field 1) and a byte string (field 2).
 */
public final class u extends ae<u> {

  // Shared empty array
  private static volatile u[] c;

  public static u[] b() {
    // Lazily initializes the empty array when needed.
    if (c == null) {
      synchronized (ai.b) {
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
    b = an.b;
    f = null;
    g = -1;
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
    result = (result * 31) + Arrays.hashCode(this.b);
    result = (result * 31) + ((this.f == null) || this.f.b() ? 0 : this.f.hashCode());
    return result;
  }

  @Override
  public final void a(final ac output) throws IOException {
    if ((this.a != null) && !this.a.equals("")) {
      output.a(1, this.a);
    }
    if (!Arrays.equals(this.b, an.b)) {
      output.a(2, this.b);
    }
    super.a(output);
  }

  @Override
  protected final int a() {
    int size = super.a();
    if ((this.a != null) && !this.a.equals("")) {
      size += ac.b(1, this.a);
    }
    if (!Arrays.equals(this.b, an.b)) {
      size += ac.b(2) + ac.b(this.b);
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
          this.a = input.b();
          break;
        }
        case 18: {
          this.b = input.c();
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
