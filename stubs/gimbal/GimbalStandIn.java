// Stand-in for the Bluetooth face-tracking gimbal: speaks DeviceManager's text lines over the two streams of a link.
package gimbal;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GimbalStandIn {
    private volatile int version;
    // the firmware block at which it drops the link, -1 for never
    private final int breakAt;
    public final List<Integer> commands = new CopyOnWriteArrayList<Integer>();
    public final ByteArrayOutputStream firmware = new ByteArrayOutputStream();
    public volatile int angle;
    public volatile int turns;
    public volatile int links;
    private OutputStream toApp;

    public GimbalStandIn(int version, int breakAt) {
        this.version = version;
        this.breakAt = breakAt;
    }

    // Serves one link: the app's lines come in on fromApp, answers and events go out on toApp.
    public void attach(final InputStream fromApp, OutputStream toApp) {
        synchronized (this) {
            this.toApp = toApp;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    serve(new BufferedReader(new InputStreamReader(fromApp, "UTF-8")));
                } catch (IOException e) {
                    // link gone
                }
            }
        }, "gimbal-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    public void face(int id) throws IOException {
        send("FACE " + id);
    }

    public void lost(int id) throws IOException {
        send("LOST " + id);
    }

    public void autoStop() throws IOException {
        send("AUTOSTOP");
    }

    public void reset() throws IOException {
        send("RESET");
    }

    // the link goes down, as when the gimbal is switched off
    public synchronized void drop() throws IOException {
        this.toApp.close();
    }

    private synchronized void send(String line) throws IOException {
        this.toApp.write((line + "\n").getBytes("UTF-8"));
        this.toApp.flush();
    }

    private void serve(BufferedReader in) throws IOException {
        String line;
        while ((line = in.readLine()) != null) {
            String[] parts = line.split(" ");
            if (parts[0].equals("VER")) {
                send("VER " + this.version);
                this.links++;
            } else if (parts[0].equals("CMD")) {
                this.commands.add(Integer.valueOf(parts[1]));
            } else if (parts[0].equals("ISP")) {
                if (Integer.parseInt(parts[1]) == this.breakAt) {
                    this.toApp.close();
                    return;
                }
                for (int i = 0; i < parts[2].length(); i += 2) {
                    this.firmware.write(Integer.parseInt(parts[2].substring(i, i + 2), 16));
                }
                // the image is complete: from now on it runs and reports the new version
                if (parts.length > 3) {
                    this.version = Integer.parseInt(parts[3]);
                }
                send("ACK");
            } else if (parts[0].equals("TURN")) {
                this.angle += Integer.parseInt(parts[1]);
                this.turns++;
                send("ACK");
            }
        }
    }
}
