/*
 * Holds an int32 (field 1), a boolean (field 2) and a fixed64 (field 3) and converts them to and
 * from the nano wire format. Each field is written only when it differs from its default of 0 or
 * false. computeSerializedSize counts the same fields, so the size matches the written bytes.
 * Parsing overwrites a field each time its tag appears.
 */
package com.google.android.gms.internal.config;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

/**
 * Message with an int (field 1), a bool (field 2) and a fixed64 value (field 3).
 */
public final class Metadata extends ExtendableMessageNano<Metadata> {

  public int lastFetchStatus;

  public boolean developerModeEnabled;

  /**
   * Private, and within this class set only by mergeFrom and the constructor.
   */
  private long lastKnownExperimentStartTime;

  public Metadata() {
    lastFetchStatus = 0;
    developerModeEnabled = false;
    lastKnownExperimentStartTime = 0L;
    unknownFieldData = null;
    cachedSize = -1;
  }
  @Override
  public final boolean equals(final Object that) {
    if (that == this) {
      return true;
    }
    if (!(that instanceof Metadata)) {
      return false;
    }
    final Metadata m = (Metadata) that;
    if (this.lastFetchStatus != m.lastFetchStatus) {
      return false;
    }
    if (this.developerModeEnabled != m.developerModeEnabled) {
      return false;
    }
    if (this.lastKnownExperimentStartTime != m.lastKnownExperimentStartTime) {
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
    result = (result * 31) + this.lastFetchStatus;
    // 1231 and 1237 are the values Boolean.hashCode returns for true and false.
    result = (result * 31) + (this.developerModeEnabled ? 1231 : 1237);
    result = (result * 31) + (int) (this.lastKnownExperimentStartTime ^ (this.lastKnownExperimentStartTime >>> 32));
    result = (result * 31) + ((this.unknownFieldData == null) || this.unknownFieldData.isEmpty() ? 0 : this.unknownFieldData.hashCode());
    return result;
  }

  @Override
  public final void writeTo(final CodedOutputByteBufferNano output) throws IOException {
    // A negative int32 is written as a 10-byte varint, which computeInt32Size also accounts for.
    if (this.lastFetchStatus != 0) {
      output.writeInt32(1, this.lastFetchStatus);
    }
    if (this.developerModeEnabled != false) {
      // Tag for field 2 as varint, then the value byte.
      output.writeTag(2, 0);
      // True is encoded as the single varint byte 1; false is the default and is not written.
      output.writeRawByte((byte) 1);
    }
    if (this.lastKnownExperimentStartTime != 0L) {
      output.writeFixed64(3, this.lastKnownExperimentStartTime);
    }
    super.writeTo(output);
  }

  @Override
  protected final int computeSerializedSize() {
    int size = super.computeSerializedSize();
    if (this.lastFetchStatus != 0) {
      size += CodedOutputByteBufferNano.computeInt32Size(1, this.lastFetchStatus);
    }
    if (this.developerModeEnabled != false) {
      // One tag byte plus one value byte, so 2 bytes, matching writeTo.
      size += CodedOutputByteBufferNano.computeTagSize(2) + 1;
    }
    if (this.lastKnownExperimentStartTime != 0L) {
      // One tag byte plus 8 fixed bytes.
      size += CodedOutputByteBufferNano.computeTagSize(3) + 8;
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
        // Tag 8 is field 1 as varint, 16 is field 2 as varint and 25 is field 3 as fixed64 (3 << 3
        // | 1).
        case 8: {
          this.lastFetchStatus = input.readInt32();
          break;
        }
        case 16: {
          // Any nonzero varint reads as true, not only 1.
          this.developerModeEnabled = input.readInt32() != 0;
          break;
        }
        case 25: {
          this.lastKnownExperimentStartTime = input.readFixed64();
          break;
        }
        default: {
          // Unknown tags are kept for writing back; a false return ends parsing with what has been
          // read.
          if (!super.storeUnknownField(input, tag)) {
            return this;
          }
          break;
        }
      }
    }
  }

}
