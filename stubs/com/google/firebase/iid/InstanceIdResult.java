// Stand-in for Firebase Instance ID's com.google.firebase.iid.InstanceIdResult: what getInstanceId()
// answers with.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
