/*
 * Unchecked exception whose message says either that the manifest declares no permissions or that
 * a named permission is undeclared.
 */
package com.pelrenor.mobile.permissions;

/**
 * 清单文件的异常
 */
final class ManifestRegisterException extends RuntimeException {

    ManifestRegisterException() {
        super("No permissions are registered in the manifest file");
    }

    ManifestRegisterException(String permission) {
        super(permission + ": Permissions are not registered in the manifest file");
    }
}
