// Stand-in for the Facebook Graph API (sign-in, not rebuilt): the outcome of a request.
package com.facebook;

public class GraphResponse {
}
