package jp.co.bratetor.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.TelephonyManager;

import java.net.ServerSocket;

import jp.co.bratetor.location.http.request.docomo.DDFInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.DocomoLocationApiStub;

/** Carrier network positioning through the carrier's location API. */
@RunWith(RobolectricTestRunner.class)
public class DocomoPositioningTest {
    private static final String API_KEY_SENT = "YOUR_API_KEY1_ID";

    @Test
    public void docomoAnswerErrorAndSilenceReachTheClient() throws Exception {
        // Binds a free port only to learn its number; the socket closes at once, so nothing
        // listens there until the stub starts.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Set before the service starts so its positioning requests go to the local stub.
        System.setProperty("docomo.server.url", "http://127.0.0.1:" + port + DocomoLocationApiStub.PATH);
        ServiceHost host = new ServiceHost();
        // Set before START, so the service sees this operator when DOCOMO is requested.
        shadowOf(host.app.getSystemService(TelephonyManager.class)).setSimOperator("44010");
        host.send(host.start("app1", "DOCOMO"));

        // The stub answers with a position only when the request carries this key.
        DocomoLocationApiStub api = new DocomoLocationApiStub(port, API_KEY_SENT, 35.681236, 139.767125).start();
        // The carrier request runs on its own alarm; the fix reaches the client on the next
        // regular check.
        assertTrue(host.fireAlarm("DocomoLocationAlarm"));
        api.stop();
        assertTrue(host.fireRegularCheck());
        Intent fix = host.last("Measure");
        assertEquals("OK", fix.getStringExtra("Result"));
        assertEquals("DOCOMO", fix.getStringExtra("Provider"));
        // A looser 1e-5 tolerance than the GPS tests, since the position passes through the stub's
        // answer.
        assertEquals(35.681236, fix.getDoubleExtra("Latitude", 0), 1e-5);
        assertEquals(139.767125, fix.getDoubleExtra("Longitude", 0), 1e-5);

        // A stub expecting another key rejects the one the service sends; its result code and
        // message are passed on.
        api = new DocomoLocationApiStub(port, "ANOTHER_KEY", 35.681236, 139.767125).start();
        host.fireAlarm("DocomoLocationAlarm");
        api.stop();
        Intent error = host.last("Measure");
        assertEquals("NG", error.getStringExtra("Result"));
        assertEquals(DocomoLocationApiStub.RESULT_INVALID_KEY, error.getStringExtra("Cause"));
        assertEquals(DocomoLocationApiStub.MESSAGE_INVALID_KEY, error.getStringExtra("ErrorMessage"));

        // Nothing listens any more.
        host.fireAlarm("DocomoLocationAlarm");
        // A refused connection is reported as TimeOut as well, with no message since no server
        // answered.
        Intent timeout = host.last("Measure");
        assertEquals("TimeOut", timeout.getStringExtra("Cause"));
        assertNull(timeout.getStringExtra("ErrorMessage"));

        host.send(host.operation("STOP", "app1"));
        host.destroy();

        // An answer with an empty element, here the address, still gives its position.
        DDFInfo ddf = new DDFInfo("<DDF ver=\"1.0\"><ResultInfo><ResultCode>2000</ResultCode></ResultInfo><Feature>"
                + "<Geometry><Lat>354053.65N</Lat></Geometry><OptionProperty><Adr/></OptionProperty></Feature></DDF>");
        // The parser still reads Lat when a later element is empty, and keeps the latitude text as
        // sent.
        assertEquals("354053.65N", ddf.getmFeatureInfo().get(0).getmGeometry().getmLatitude());
    }
}
