/*
 * Stand-in for a GSM/4G SMS modem (a device; not part of the SDK). It is not the real module: it
 * answers the AT commands the SDK sends, takes the messages it is asked to send and, acting as an
 * echoing network, stores each one as received from the number it was sent to.
 *
 * Raw bytes on stdin/stdout; socat joins it to a pseudo-terminal that the SDK opens:
 *     socat pty,raw,echo=0,link=/dev/COM12 EXEC:"java stubs/ModemStandIn.java EC200N"
 * On stderr it prints one line when ready and one line for each message it was asked to send.
 */
import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

public class ModemStandIn {
    // Its swapped PDU digits hold neither 0000 nor 0008.
    static final String CENTRE = "8613912345678";

    static final PrintStream err = new PrintStream(new FileOutputStream(FileDescriptor.err), true, StandardCharsets.UTF_8);
    static final int COMMAND = 0, PDU_BODY = 1, TEXT_BODY = 2;

    final String model;
    final OutputStream out = new FileOutputStream(FileDescriptor.out);
    final ByteArrayOutputStream line = new ByteArrayOutputStream();
    int state = COMMAND;
    int cmgf = 0;
    int reference = 0;
    int nextIndex = 1;
    String textNumber;
    String textAnswer;
    String textVia;
    // index -> {stat, PDU hex}; stat 0 unread, 1 read
    final Map<Integer, String[]> stored = new TreeMap<>();

    ModemStandIn(String model) {
        this.model = model;
    }

    public static void main(String[] args) throws IOException {
        ModemStandIn modem = new ModemStandIn(args.length > 0 ? args[0] : "EC200N");
        err.println("[ModemStandIn] " + modem.model + " ready");
        InputStream in = new FileInputStream(FileDescriptor.in);
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            for (int i = 0; i < n; i++) {
                modem.take(buf[i]);
            }
        }
    }

    void take(byte b) throws IOException {
        if (state == COMMAND) {
            if (b == '\r') {
                String command = new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
                line.reset();
                command(command.replace(" ", "").replace("\n", "").trim());
            } else {
                line.write(b);
            }
        } else if (state == PDU_BODY) {
            if (b == 0x1A) {
                state = COMMAND;
                String pdu = new String(line.toByteArray(), StandardCharsets.ISO_8859_1).replaceAll("[^0-9A-Fa-f]", "");
                line.reset();
                submitPdu(pdu.toUpperCase());
            } else {
                line.write(b);
            }
        } else {
            line.write(b);
            byte[] body = line.toByteArray();
            int len = body.length;
            if (len >= 2 && len % 2 == 0 && body[len - 2] == 0x00 && body[len - 1] == 0x1A) {
                state = COMMAND;
                line.reset();
                byte[] text = new byte[len - 2];
                System.arraycopy(body, 0, text, 0, len - 2);
                submitText(text);
            }
        }
    }

    /**
     * No command is echoed back here, whereas a real module echoes each command line unless it was
     * given ATE0.
     */
    void command(String command) throws IOException {
        String upper = command.toUpperCase();
        if (!upper.startsWith("AT")) {
            return;
        }
        if (upper.equals("AT+GMM")) {
            reply("\r\n" + model + "\r\n\r\nOK\r\n");
        } else if (upper.equals("AT+CPIN?")) {
            reply("\r\n+CPIN: READY\r\n\r\nOK\r\n");
        } else if (upper.equals("AT+CSCA?")) {
            reply("\r\n+CSCA: \"+" + CENTRE + "\",145\r\n\r\nOK\r\n");
        } else if (upper.startsWith("AT+CMGF=")) {
            // A non-numeric value makes parseInt throw and ends this program, where a real module
            // answers ERROR.
            cmgf = Integer.parseInt(upper.substring(8));
            reply("\r\nOK\r\n");
        } else if (upper.startsWith("AT+CMGS=\"") && cmgf == 1) {
            startText(command.substring(9), "+CMGS: ", "AT+CMGS (text)");
        } else if (upper.startsWith("AT^HCMGS=\"")) {
            startText(command.substring(10), "^HCMGS: ", "AT^HCMGS");
        } else if (upper.startsWith("AT+CMGS=") && cmgf == 0) {
            state = PDU_BODY;
            reply("\r\n> ");
        } else if (upper.startsWith("AT+CMGL=")) {
            list(upper.substring(8));
        } else if (upper.startsWith("AT+CMGD=")) {
            // Only the given index is removed, and any second parameter is ignored; a real module
            // given a nonzero delete flag deletes by message status instead and ignores the index.
            stored.remove(Integer.valueOf(upper.substring(8).split(",")[0]));
            reply("\r\nOK\r\n");
        } else if (upper.startsWith("AT+CMGS=")) {
            reply("\r\nERROR\r\n");
        } else {
            // Any other AT command gets OK here, including commands a real module does not support
            // and would answer with ERROR.
            reply("\r\nOK\r\n");
        }
    }

    void startText(String quoted, String answer, String via) throws IOException {
        textNumber = quoted.substring(0, quoted.indexOf('"'));
        textAnswer = answer;
        textVia = via;
        state = TEXT_BODY;
        reply("\r\n> ");
    }

    void list(String stat) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Integer, String[]> entry : stored.entrySet()) {
            String[] message = entry.getValue();
            if (stat.equals("4") || stat.equals(message[0])) {
                String pdu = message[1];
                int tpduLength = pdu.length() / 2 - 1 - Integer.parseInt(pdu.substring(0, 2), 16);
                sb.append("\r\n+CMGL: ").append(entry.getKey()).append(',').append(message[0])
                        .append(",,").append(tpduLength).append("\r\n").append(pdu);
                message[0] = "1";
            }
        }
        reply(sb.append("\r\n\r\nOK\r\n").toString());
    }

    // Takes an SMS-SUBMIT PDU: centre part, first octet, reference, destination, PID, DCS,
    // validity period, user data (with its header when UDHI is set).
    void submitPdu(String pdu) throws IOException {
        int pos = 0;
        int centreLength = octet(pdu, pos);
        pos += 2 + centreLength * 2;
        int firstOctet = octet(pdu, pos);
        pos += 4; // first octet and message reference
        int digits = octet(pdu, pos);
        int toa = octet(pdu, pos + 2);
        pos += 4;
        String number = semiOctets(pdu.substring(pos, pos + (digits + 1) / 2 * 2), digits);
        pos += (digits + 1) / 2 * 2;
        if (toa == 0x91 && number.startsWith("86")) {
            number = number.substring(2);
        }
        int dcs = octet(pdu, pos + 2);
        pos += 4;
        int vpf = (firstOctet >> 3) & 3;
        pos += vpf == 2 ? 2 : (vpf == 0 ? 0 : 14);
        int udl = octet(pdu, pos);
        String userData = pdu.substring(pos + 2);
        boolean udhi = (firstOctet & 0x40) != 0;
        String header = udhi ? userData.substring(0, (octet(userData, 0) + 1) * 2) : "";
        String text = decode(dcs, udl, header, userData);
        String part = "";
        if (header.startsWith("050003")) {
            part = " (part " + octet(header, 10) + "/" + octet(header, 8) + ")";
        }
        err.println("[ModemStandIn] AT+CMGS (PDU) to " + number + part + ": " + text);
        deliver(number, udhi, dcs, pdu.substring(pos));
        reply("\r\n+CMGS: " + (++reference) + "\r\n\r\nOK\r\n");
    }

    void submitText(byte[] utf16) throws IOException {
        String text = new String(utf16, StandardCharsets.UTF_16BE);
        err.println("[ModemStandIn] " + textVia + " to " + textNumber + ": " + text);
        deliver(textNumber, false, 0x08, hex(new byte[] {(byte) utf16.length}) + hex(utf16));
        reply("\r\n" + textAnswer + (++reference) + "\r\n\r\nOK\r\n");
    }

    // The echo: stores an unread SMS-DELIVER PDU from the number, with the same coding and user
    // data (udl and user data given as hex).
    void deliver(String number, boolean udhi, int dcs, String udlAndData) {
        String originator = "86" + number;
        String swapped = semiOctetsOf(originator);
        String stamp = semiOctetsOf(new SimpleDateFormat("yyMMddHHmmss").format(new Date()) + "23");
        String pdu = hex(new byte[] {(byte) (CENTRE.length() / 2 + 2), (byte) 0x91}) + semiOctetsOf(CENTRE)
                + (udhi ? "44" : "04") + hex(new byte[] {(byte) originator.length(), (byte) 0x91}) + swapped
                + "00" + hex(new byte[] {(byte) dcs}) + stamp + udlAndData;
        stored.put(nextIndex++, new String[] {"0", pdu});
    }

    static String decode(int dcs, int udl, String header, String userData) {
        int coding = dcs & 0x0C;
        if (coding == 0x08) {
            return new String(bytes(userData.substring(header.length())), StandardCharsets.UTF_16BE);
        }
        if (coding == 0x04) {
            return new String(bytes(userData.substring(header.length())), StandardCharsets.ISO_8859_1);
        }
        // GSM 7-bit: septets packed from the start of the user data; the header takes whole
        // septets, padded with fill bits.
        byte[] data = bytes(userData);
        int skip = (header.length() / 2 * 8 + 6) / 7;
        StringBuilder sb = new StringBuilder();
        for (int i = skip; i < udl; i++) {
            int bit = i * 7;
            int value = (data[bit / 8] & 0xFF) >> (bit % 8);
            if (bit % 8 > 1 && bit / 8 + 1 < data.length) {
                value |= (data[bit / 8 + 1] & 0xFF) << (8 - bit % 8);
            }
            sb.append((char) (value & 0x7F));
        }
        return sb.toString();
    }

    void reply(String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }

    static int octet(String hex, int pos) {
        return Integer.parseInt(hex.substring(pos, pos + 2), 16);
    }

    static String semiOctets(String hex, int digits) {
        return semiOctetsOf(hex).substring(0, digits);
    }

    static String semiOctetsOf(String digits) {
        String padded = digits.length() % 2 == 0 ? digits : digits + "F";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < padded.length(); i += 2) {
            sb.append(padded.charAt(i + 1)).append(padded.charAt(i));
        }
        return sb.toString();
    }

    static byte[] bytes(String hex) {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) octet(hex, i * 2);
        }
        return data;
    }

    static String hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
