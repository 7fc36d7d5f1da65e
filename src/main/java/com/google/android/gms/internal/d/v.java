package com.google.android.gms.internal.d;

import java.io.IOException;

/**
 * Message with an int (field 1), a bool (field 2) and a fixed64 value (field 3).
 */
public final class v extends ae<v> {

  public int a;

  public boolean b;

  private long c;

  public v() {
    a = 0;
    b = false;
    c = 0L;
    f = null;
    g = -1;
  }
  @Override
  public final boolean equals(final Object that) {
    if (that == this) {
      return true;
    }
    if (!(that instanceof v)) {
      return false;
    }
    final v m = (v) that;
    if (this.a != m.a) {
      return false;
    }
    if (this.b != m.b) {
      return false;
    }
    if (this.c != m.c) {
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
    result = (result * 31) + (this.b ? 1231 : 1237);
    result = (result * 31) + (int) (this.c ^ (this.c >>> 32));
    result = (result * 31) + ((this.f == null) || this.f.b() ? 0 : this.f.hashCode());
    return result;
  }

  @Override
  public final void a(final ac output) throws IOException {
    if (this.a != 0) {
      output.a(1, this.a);
    }
    if (this.b != false) {
      // Tag for field 2 as varint, then the value byte.
      output.c(2, 0);
      output.a((byte) 1);
    }
    if (this.c != 0L) {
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
    if (this.b != false) {
      size += ac.b(2) + 1;
    }
    if (this.c != 0L) {
      size += ac.b(3) + 8;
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
        case 16: {
          this.b = input.d() != 0;
          break;
        }
        case 25: {
          this.c = input.e();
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
