/*
 * Posts the stored arguments as a SOAP envelope to the service's control URL. The reply body is
 * never read, so the status holds only the HTTP code and message (or -1 on an exception), unlike
 * CyberGarage, which parses output arguments and UPnP errors.
 */
package org.cybergarage.upnp;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for a UPnP action of the CyberGarage library (see ControlPoint): its arguments are posted to
 * the service's control URL as a SOAP request.
 */
public class Action {
    public final Service service;
    public final String name;
    public final Map<String, String> arguments = new LinkedHashMap<>();
    public final UPnPStatus status = new UPnPStatus();

    public Action(Service service, String name) {
        this.service = service;
        this.name = name;
    }

    public void setArgumentValue(String argument, String value) {
        arguments.put(argument, value);
    }

    /** Posts the action; true when the renderer answers 200. */
    public boolean postControlAction() {
        StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>");
        body.append("<u:").append(name).append(" xmlns:u=\"").append(service.type).append("\">");
        for (Map.Entry<String, String> argument : arguments.entrySet()) {
            body.append('<').append(argument.getKey()).append('>').append(escape(argument.getValue()))
                    .append("</").append(argument.getKey()).append('>');
        }
        body.append("</u:").append(name).append("></s:Body></s:Envelope>");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(service.controlUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
            connection.setRequestProperty("SOAPACTION", "\"" + service.type + "#" + name + "\"");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("utf-8"));
            }
            status.code = connection.getResponseCode();
            status.description = connection.getResponseMessage();
            connection.disconnect();
        } catch (Exception e) {
            status.code = -1;
            status.description = e.getMessage();
        }
        return status.code == 200;
    }

    public UPnPStatus getControlStatus() {
        return status;
    }

    public static String escape(String value) {
        return value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
