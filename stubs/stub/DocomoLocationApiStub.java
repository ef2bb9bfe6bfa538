package stub;

// Stand-in for the carrier's network location API that DoCoMoServiceClient posts to.
// The carrier's server and its view of the phone's cell can't be had here, so this one listens
// on 127.0.0.1 and is told, when started, the API key it accepts and the position at which the
// network sees the phone. It parses each DDF request and answers the DDF XML that DDFInfo reads.
// Point the service at it with -Ddocomo.server.url=http://127.0.0.1:PORT/nwLocation/GetLocation
// Start it alone with: java stubs/stub/DocomoLocationApiStub.java PORT API_KEY LATITUDE LONGITUDE

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class DocomoLocationApiStub {
    public static final String PATH = "/nwLocation/GetLocation";
    /** The result code this stand-in answers for a key it does not accept. */
    public static final String RESULT_INVALID_KEY = "4001";
    public static final String MESSAGE_INVALID_KEY = "APIKey1_ID is not valid.";

    private final HttpServer server;
    private final String apiKey;
    private final double latitude;
    private final double longitude;

    public DocomoLocationApiStub(int port, String apiKey, double latitude, double longitude) throws IOException {
        this.apiKey = apiKey;
        this.latitude = latitude;
        this.longitude = longitude;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PATH, this::handle);
    }

    public DocomoLocationApiStub start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String requestKey = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document request = factory.newDocumentBuilder()
                    .parse(new ByteArrayInputStream(exchange.getRequestBody().readAllBytes()));
            NodeList keys = request.getElementsByTagName("APIKey1_ID");
            if (keys.getLength() > 0) {
                requestKey = keys.item(0).getTextContent();
            }
        } catch (Exception e) {
            requestKey = null;
        }
        StringBuilder ddf = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><DDF ver=\"1.0\">");
        if (apiKey.equals(requestKey)) {
            SimpleDateFormat time = new SimpleDateFormat("yyyyMMddHHmmss'Z'", Locale.US);
            time.setTimeZone(TimeZone.getTimeZone("UTC"));
            ddf.append("<ResultInfo><TotalCount>1</TotalCount><ResultCode>2000</ResultCode></ResultInfo>")
                    .append("<Feature><Geometry>")
                    .append("<Lat>").append(dms(latitude, 2, 'N', 'S')).append("</Lat>")
                    .append("<Lon>").append(dms(longitude, 3, 'E', 'W')).append("</Lon>")
                    .append("<Time>").append(time.format(new Date())).append("</Time>")
                    .append("</Geometry></Feature>");
        } else {
            ddf.append("<ResultInfo><TotalCount>0</TotalCount><ResultCode>").append(RESULT_INVALID_KEY)
                    .append("</ResultCode><Error><Message>").append(MESSAGE_INVALID_KEY)
                    .append("</Message></Error></ResultInfo>");
        }
        ddf.append("</DDF>");
        byte[] bytes = ddf.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Decimal degrees as degrees, minutes and seconds run together: 39.769167 is 394609.00N. */
    static String dms(double degrees, int degreeDigits, char positive, char negative) {
        long hundredths = Math.round(Math.abs(degrees) * 360000);
        return String.format(Locale.US, "%0" + degreeDigits + "d%02d%05.2f%c", hundredths / 360000,
                hundredths / 6000 % 60, hundredths % 6000 / 100.0, degrees < 0 ? negative : positive);
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 4) {
            System.err.println("usage: java stubs/stub/DocomoLocationApiStub.java PORT API_KEY LATITUDE LONGITUDE");
            System.exit(2);
        }
        DocomoLocationApiStub stub = new DocomoLocationApiStub(Integer.parseInt(args[0]), args[1],
                Double.parseDouble(args[2]), Double.parseDouble(args[3])).start();
        System.out.println("[DocomoLocationApiStub] listening on " + stub.url());
    }
}
