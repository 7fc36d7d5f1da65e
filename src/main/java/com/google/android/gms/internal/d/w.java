package com.google.android.gms.internal.d;

import java.io.IOException;

/**
 * Message with a string (field 1) and repeated {@link u} entries (field 2).
 */
public final class w extends ae<w> {

  // Shared empty array
  private static volatile w[] c;

  public static w[] b() {
    // Lazily initializes the empty array when needed.
    if (c == null) {
      synchronized (ai.b) {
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
    f = null;
    g = -1;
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
    if (!ai.a(this.b, m.b)) {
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
    result = (result * 31) + ai.a(this.b);
    result = (result * 31) + ((this.f == null) || this.f.b() ? 0 : this.f.hashCode());
    return result;
  }

  @Override
  public final void a(final ac output) throws IOException {
    if ((this.a != null) && !this.a.equals("")) {
      output.a(1, this.a);
    }
    if ((this.b != null) && (this.b.length > 0)) {
      for (int i = 0; i < this.b.length; i++) {
        final u element = this.b[i];
        if (element != null) {
          output.a(2, element);
        }
      }
    }
    super.a(output);
  }

  @Override
  protected final int a() {
    int size = super.a();
    if ((this.a != null) && !this.a.equals("")) {
      size += ac.b(1, this.a);
    }
    if ((this.b != null) && (this.b.length > 0)) {
      for (int i = 0; i < this.b.length; i++) {
        final u element = this.b[i];
        if (element != null) {
          size += ac.b(2, element);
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
          this.a = input.b();
          break;
        }
        case 18: {
          final int fieldLength = an.a(input, 18);
          final int length = (this.b == null) ? 0 : this.b.length;
          final u[] newArray =
              new u[length + fieldLength];
          if (length != 0) {
            System.arraycopy(this.b, 0, newArray, 0, length);
          }
          for (int i = length; i < newArray.length - 1; i++) {
            newArray[i] = new u();
            input.a(newArray[i]);
            input.a();
          }
          newArray[newArray.length - 1] =
              new u();
          input.a(newArray[newArray.length - 1]);
          this.b = newArray;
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
