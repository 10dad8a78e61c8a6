/*
 * Reply of getServiceStatus with the service version and mode; toString labels it ServiceStatus.
 */
package com.dradavel.omron.webapiutil;

public class Status {

    public String version;
    public String mode;

    @Override
    public String toString() {
        return "ServiceStatus{" +
                "version='" + version + '\'' +
                ", mode='" + mode + '\'' +
                '}';
    }
}
