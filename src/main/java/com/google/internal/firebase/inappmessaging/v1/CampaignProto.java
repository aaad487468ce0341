/*
 * Defines Campaign, a protobuf-lite message with no fields of its own, together with its Builder.
 * All behaviour runs through dynamicMethod, which the GeneratedMessageLite base calls with a
 * MethodToInvoke to create instances and builders, parse a stream and hand out the parser. One
 * immutable DEFAULT_INSTANCE, built in the static block, is the prototype for builders and
 * parsing, and PARSER is made lazily from it. Serialising writes nothing and measures zero bytes,
 * while parsing reads and discards every field until the input ends.
 */
package com.google.internal.firebase.inappmessaging.v1;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;

/**
 * Outer class of the Campaign message, in the protobuf-lite 3.0.x generated style of
 * CreateCampaignRequest. Campaign carries only what CreateCampaignRequest uses: no fields of its
 * own; unknown fields in a stream are skipped.
 */
public final class CampaignProto {
  private CampaignProto() {}

  /**
   * Protobuf type {@code google.internal.firebase.inappmessaging.v1.Campaign}
   */
  public static final class Campaign extends
      GeneratedMessageLite<
        Campaign, Campaign.Builder> implements
      MessageLiteOrBuilder {
    private Campaign() {}

    /**
     * Nothing is written because, with no fields, the encoded message is empty.
     */
    public void writeTo(CodedOutputStream output) throws IOException {
    }

    public int getSerializedSize() {
      // memoizedSerializedSize stays -1 until the size is first computed; after that the cached
      // value is returned, and here that value is always 0.
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      memoizedSerializedSize = size;
      return size;
    }

    public static Builder newBuilder(Campaign prototype) {
      // Starts from a builder of the default instance and merges the prototype in; since there are
      // no fields, the result equals the default.
      return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Protobuf type {@code google.internal.firebase.inappmessaging.v1.Campaign}
     */
    public static final class Builder extends
        GeneratedMessageLite.Builder<
          Campaign, Builder> implements
        MessageLiteOrBuilder {
      private Builder() {
        super(DEFAULT_INSTANCE);
      }
    }
    protected final Object dynamicMethod(
        MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new Campaign();
        }
        // A non-null answer means the message is initialized, and Campaign has no required fields,
        // so it always is.
        case IS_INITIALIZED: {
          return DEFAULT_INSTANCE;
        }
        case MAKE_IMMUTABLE: {
          // There is no field state to freeze, so nothing is done.
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case VISIT: {
          // With no fields there is nothing to visit or merge, so the message itself is returned.
          return this;
        }
        case MERGE_FROM_STREAM: {
          CodedInputStream input = (CodedInputStream) arg0;
          // Each tag is read and its field skipped. The loop stops at tag 0, the end of input, or
          // when skipField returns false. Control then falls into GET_DEFAULT_INSTANCE and returns
          // the default instance.
          boolean done = false;
          while (!done) {
            try {
              final int tag = input.readTag();
              if (tag == 0 || !input.skipField(tag)) {
                done = true;
              }
            } catch (InvalidProtocolBufferException e) {
              // A parse error is wrapped in a RuntimeException that carries this partly read
              // message; any other IOException is first turned into an
              // InvalidProtocolBufferException with the same text.
              throw new RuntimeException(e.setUnfinishedMessage(this));
            } catch (IOException e) {
              throw new RuntimeException(new InvalidProtocolBufferException(
                  e.getMessage()).setUnfinishedMessage(this));
            }
          }
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          // Double-checked locking: PARSER is volatile, so a parser built under the class lock is
          // seen fully by other threads, and at most one is made.
          if (PARSER == null) {            synchronized (Campaign.class) {
              if (PARSER == null) {
                PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
              }
            }
          }
          return PARSER;
        }
      }
      throw new UnsupportedOperationException();
    }

    private static final Campaign DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new Campaign();
      // Freezes the shared instance before any builder or parser uses it.
      DEFAULT_INSTANCE.makeImmutable();
    }

    public static Campaign getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile Parser<Campaign> PARSER;

    public static Parser<Campaign> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }
}
