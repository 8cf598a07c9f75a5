/*
 * Makes an HttpClient cookie storable with Java serialization. Both cookie fields are transient,
 * so the custom writeObject stores eight attributes in a fixed order. readObject reads them back
 * in that same order into a new BasicClientCookie. getCookie then prefers this rebuilt copy over
 * the original, which is null after deserialization.
 */
package com.dalsavo.timer.net.http;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * 支持cookie的序列化
 *
 */
public class SerializableCookie implements Serializable {

    /**
     * Changing this value makes cookies serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = 6374381828722046732L;

    private transient final Cookie cookie;

    private transient BasicClientCookie clientCookie;

    public SerializableCookie(final Cookie cookie) {
        this.cookie = cookie;
    }

    public Cookie getCookie() {
        Cookie bestCookie = cookie;
        if (clientCookie != null) {
            bestCookie = clientCookie;
        }
        return bestCookie;
    }

    /**
     * Write and read sequences must stay in step: adding, removing or reordering one attribute
     * shifts every later read. Cookie attributes outside these eight are not kept.
     */
    private void writeObject(final ObjectOutputStream out) throws IOException {
        out.writeObject(cookie.getName());
        out.writeObject(cookie.getValue());
        out.writeObject(cookie.getComment());
        out.writeObject(cookie.getDomain());
        out.writeObject(cookie.getExpiryDate());
        out.writeObject(cookie.getPath());
        out.writeInt(cookie.getVersion());
        out.writeBoolean(cookie.isSecure());
    }

    private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException {
        String name = (String) in.readObject();
        String value = (String) in.readObject();
        clientCookie = new BasicClientCookie(name, value);
        clientCookie.setComment((String) in.readObject());
        clientCookie.setDomain((String) in.readObject());
        clientCookie.setExpiryDate((Date) in.readObject());
        clientCookie.setPath((String) in.readObject());
        clientCookie.setVersion(in.readInt());
        clientCookie.setSecure(in.readBoolean());
    }
}
