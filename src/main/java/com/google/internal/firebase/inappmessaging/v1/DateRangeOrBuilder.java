/*
 * Read-only view of a DateRange message, exposing its start and end values as longs.
 */
package com.google.internal.firebase.inappmessaging.v1;

import com.google.protobuf.MessageLiteOrBuilder;

public interface DateRangeOrBuilder extends
    // @@protoc_insertion_point(interface_extends:google.internal.firebase.inappmessaging.v1.DateRange)
    MessageLiteOrBuilder {

  long getStartDateMs();

  long getEndDateMs();
}
