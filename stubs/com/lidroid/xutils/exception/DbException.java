// Stand-in for xUtils 2's DbException (com.lidroid.xutils), which is not served: a failure of the download list's store.
package com.lidroid.xutils.exception;

public class DbException extends Exception {
}
