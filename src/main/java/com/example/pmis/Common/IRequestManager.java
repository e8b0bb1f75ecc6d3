/*
 * Callback interface that receives each request's outcome as one string.
 */
package com.example.pmis.Common;

public interface IRequestManager {
    void onResponse(String response);
}
