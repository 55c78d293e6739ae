// Stand-in for the push SDK's InstanceIdResult: the token of an instance id.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
