/*
 * Serializes and parses a protocol buffer nano message made of three ConfigHolder messages, one
 * Metadata message and repeated Resource messages, as fields 1 to 5. writeTo and
 * computeSerializedSize walk the fields in the same order and skip the same null entries, so the
 * computed size matches the bytes written, and unknown fields kept by the superclass go last.
 * mergeFrom reads tags until end of input. It merges into any sub-message already present and
 * appends to the resource array, so parsing into a non-empty object combines the old and new data.
 */
package com.google.android.gms.internal.config;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Message with three {@link ConfigHolder} messages (fields 1 to 3), a {@link Metadata} message
 * (field 4) and repeated {@link Resource} entries (field 5).
 */
public final class PersistedConfig extends ExtendableMessageNano<PersistedConfig> {

  /**
   * Null means the field is absent: writeTo and computeSerializedSize skip it, and mergeFrom
   * creates it on its first read.
   */
  public ConfigHolder fetchedConfigHolder;
  public ConfigHolder activeConfigHolder;
  public ConfigHolder defaultsConfigHolder;

  public Metadata metadata;

  /**
   * Never written as a null entry, because null elements are skipped on output; mergeFrom grows
   * this array rather than replacing it.
   */
  public Resource[] appliedResources;

  public PersistedConfig() {
    fetchedConfigHolder = null;
    activeConfigHolder = null;
    defaultsConfigHolder = null;
    metadata = null;
    appliedResources = Resource.emptyArray();
    unknownFieldData = null;
    cachedSize = -1;
  }
  /**
   * Fields compare by value, and null matches only null. Unknown field data that is null or empty
   * counts as equal to the other side being null or empty, e.g. null equals an empty container.
   */
  @Override
  public final boolean equals(final Object that) {
    if (that == this) {
      return true;
    }
    if (!(that instanceof PersistedConfig)) {
      return false;
    }
    final PersistedConfig m = (PersistedConfig) that;
    if (this.fetchedConfigHolder == null) {
      if (m.fetchedConfigHolder != null) {
        return false;
      }
    } else if (!this.fetchedConfigHolder.equals(m.fetchedConfigHolder)) {
      return false;
    }
    if (this.activeConfigHolder == null) {
      if (m.activeConfigHolder != null) {
        return false;
      }
    } else if (!this.activeConfigHolder.equals(m.activeConfigHolder)) {
      return false;
    }
    if (this.defaultsConfigHolder == null) {
      if (m.defaultsConfigHolder != null) {
        return false;
      }
    } else if (!this.defaultsConfigHolder.equals(m.defaultsConfigHolder)) {
      return false;
    }
    if (this.metadata == null) {
      if (m.metadata != null) {
        return false;
      }
    } else if (!this.metadata.equals(m.metadata)) {
      return false;
    }
    if (!InternalNano.equals(this.appliedResources, m.appliedResources)) {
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
    // Mixing in the class name makes the hash depend on the message type as well as on its fields.
    result = (result * 31) + this.getClass().getName().hashCode();
    result = (result * 31) + ((this.fetchedConfigHolder == null) ? 0 : this.fetchedConfigHolder.hashCode());
    result = (result * 31) + ((this.activeConfigHolder == null) ? 0 : this.activeConfigHolder.hashCode());
    result = (result * 31) + ((this.defaultsConfigHolder == null) ? 0 : this.defaultsConfigHolder.hashCode());
    result = (result * 31) + ((this.metadata == null) ? 0 : this.metadata.hashCode());
    result = (result * 31) + InternalNano.hashCode(this.appliedResources);
    // Null and empty unknown data both add 0, which matches equals treating them as the same.
    result = (result * 31) + ((this.unknownFieldData == null) || this.unknownFieldData.isEmpty() ? 0 : this.unknownFieldData.hashCode());
    return result;
  }

  @Override
  public final void writeTo(final CodedOutputByteBufferNano output) throws IOException {
    if (this.fetchedConfigHolder != null) {
      output.writeMessage(1, this.fetchedConfigHolder);
    }
    if (this.activeConfigHolder != null) {
      output.writeMessage(2, this.activeConfigHolder);
    }
    if (this.defaultsConfigHolder != null) {
      output.writeMessage(3, this.defaultsConfigHolder);
    }
    if (this.metadata != null) {
      output.writeMessage(4, this.metadata);
    }
    // Each non-null element is written as its own field-5 record; nulls are dropped, so they do
    // not survive a round trip.
    if ((this.appliedResources != null) && (this.appliedResources.length > 0)) {
      for (int i = 0; i < this.appliedResources.length; i++) {
        final Resource element = this.appliedResources[i];
        if (element != null) {
          output.writeMessage(5, element);
        }
      }
    }
    super.writeTo(output);
  }

  @Override
  protected final int computeSerializedSize() {
    // Starts from the size of the unknown fields. Each check below must mirror writeTo exactly, or
    // the reported size will differ from what is written.
    int size = super.computeSerializedSize();
    if (this.fetchedConfigHolder != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(1, this.fetchedConfigHolder);
    }
    if (this.activeConfigHolder != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(2, this.activeConfigHolder);
    }
    if (this.defaultsConfigHolder != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(3, this.defaultsConfigHolder);
    }
    if (this.metadata != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(4, this.metadata);
    }
    if ((this.appliedResources != null) && (this.appliedResources.length > 0)) {
      for (int i = 0; i < this.appliedResources.length; i++) {
        final Resource element = this.appliedResources[i];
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
      // Each tag is the field number times 8 plus wire type 2 for length-delimited messages, so
      // 10, 18, 26, 34 and 42 are fields 1 to 5.
      final int tag = input.readTag();
      switch (tag) {
        case 0:
          // End of input.
          return this;
        case 10: {
          // An existing holder is reused, so a repeated field-1 record merges into it instead of
          // replacing it.
          if (this.fetchedConfigHolder == null) {
            this.fetchedConfigHolder = new ConfigHolder();
          }
          input.readMessage(this.fetchedConfigHolder);
          break;
        }
        case 18: {
          if (this.activeConfigHolder == null) {
            this.activeConfigHolder = new ConfigHolder();
          }
          input.readMessage(this.activeConfigHolder);
          break;
        }
        case 26: {
          if (this.defaultsConfigHolder == null) {
            this.defaultsConfigHolder = new ConfigHolder();
          }
          input.readMessage(this.defaultsConfigHolder);
          break;
        }
        case 34: {
          if (this.metadata == null) {
            this.metadata = new Metadata();
          }
          input.readMessage(this.metadata);
          break;
        }
        case 42: {
          // Counts how many field-5 records follow back to back, starting with the current one, so
          // the array grows once per run; e.g. 2 stored plus 3 incoming gives length 5.
          final int fieldLength = WireFormatNano.getRepeatedFieldArrayLength(input, 42);
          final int length = (this.appliedResources == null) ? 0 : this.appliedResources.length;
          final Resource[] newArray =
              new Resource[length + fieldLength];
          if (length != 0) {
            System.arraycopy(this.appliedResources, 0, newArray, 0, length);
          }
          // Every record but the last is followed by reading the next tag, which is known to be
          // 42. The tag after the last record is left for the outer loop to read.
          for (int i = length; i < newArray.length - 1; i++) {
            newArray[i] = new Resource();
            input.readMessage(newArray[i]);
            input.readTag();
          }
          newArray[newArray.length - 1] =
              new Resource();
          input.readMessage(newArray[newArray.length - 1]);
          this.appliedResources = newArray;
          break;
        }
        default: {
          // storeUnknownField keeps the field so that writeTo emits it later; a false result stops
          // parsing and returns the message as read so far.
          if (!super.storeUnknownField(input, tag)) {
            return this;
          }
          break;
        }
      }
    }
  }

}
