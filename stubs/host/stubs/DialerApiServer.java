package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Replacement for the VoIP provider's dialer API server (every http://address/customer/dialerapi/...
 * URL of the app), which cannot be reached from here. Accounts, rates, access numbers, top-up
 * products and vouchers come from a data file (stubs/dialerapi.txt); every answer is computed from
 * that data and the request, and changes stay in memory while it runs. It listens on 127.0.0.1 only.
 *
 * Alone: java stubs/host/stubs/DialerApiServer.java [port] [data file]
 */
public class DialerApiServer {

    private static final String BASE_PATH = "/customer/dialerapi/";

    private static class Account {
        String user, password, currency, inviteCode;
        double balance;
        final List<String[]> friends = new ArrayList<>(), calls = new ArrayList<>(), refills = new ArrayList<>();
    }

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String[]> rates = new HashMap<>();
    private final Map<String, String[]> products = new HashMap<>();
    private final Map<String, Double> vouchers = new HashMap<>();
    private final Map<String, String> accessNumbers = new HashMap<>();
    private final Set<String> usedVouchers = new HashSet<>();
    private final List<String> feedback = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;

    public DialerApiServer(String dataFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|");
            switch (f[0]) {
                case "account":
                    Account a = new Account();
                    a.user = f[1];
                    a.password = f[2];
                    a.balance = Double.parseDouble(f[3]);
                    a.currency = f[4];
                    a.inviteCode = f[5];
                    accounts.put(a.user, a);
                    break;
                case "friend":
                    accounts.get(f[1]).friends.add(new String[]{f[2], f[3]});
                    break;
                case "call":
                    accounts.get(f[1]).calls.add(new String[]{f[2], f[3], f[4], f[5]});
                    break;
                case "refill":
                    accounts.get(f[1]).refills.add(new String[]{f[2], f[3], f[4], f[5]});
                    break;
                case "rate":
                    rates.put(f[1], new String[]{f[2], f[3], f[4], f[5]});
                    break;
                case "product":
                    products.put(f[1], f);
                    break;
                case "voucher":
                    vouchers.put(f[1], Double.parseDouble(f[2]));
                    break;
                case "access":
                    accessNumbers.put(f[1], f[2]);
                    break;
                default:
                    throw new IOException("Unknown line in " + dataFile + ": " + line);
            }
        }
    }

    /** Starts listening on 127.0.0.1 (port 0 takes a free one) and returns the API's base URL. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(BASE_PATH, this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + BASE_PATH;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        DialerApiServer api = new DialerApiServer(args.length > 1 ? args[1] : "stubs/dialerapi.txt");
        System.out.println("Dialer API replacement at " + api.start(args.length > 0 ? Integer.parseInt(args[0]) : 8089));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String page = exchange.getRequestURI().getPath().substring(BASE_PATH.length());
        Map<String, String> q = parseQuery(exchange.getRequestURI().getRawQuery());
        String body;
        synchronized (this) {
            body = answer(page, q);
        }
        byte[] bytes = (body == null ? "Not found" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", page.endsWith(".html") || "paypal.php".equals(page)
                ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> q = new HashMap<>();
        if (query == null) return q;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private String answer(String page, Map<String, String> q) {
        Account account = accounts.get(q.getOrDefault("username", ""));
        Account user = account != null && account.password.equals(q.get("password")) ? account : null;
        switch (page) {
            case "index2.php":
                return index2(q.getOrDefault("action", ""), user, q);
            case "accnumber.php":
                String accessNumber = accessNumbers.get(q.getOrDefault("code", ""));
                return accessNumber == null ? "[]" : "[" + obj("number", accessNumber) + "]";
            case "invcode.php":
                return "[" + (user == null ? obj("status", "0", "code", "") : obj("status", "1", "code", user.inviteCode)) + "]";
            case "feedback.php":
                if (user == null) return obj("status", "0", "msg", "Wrong username or password");
                if (q.getOrDefault("msg", "").trim().isEmpty()) return obj("status", "0", "msg", "The feedback is empty");
                feedback.add(user.user + ": " + q.get("msg"));
                return obj("status", "1", "msg", "Thank you for your feedback");
            case "user_signup.php":
                return "[" + signUp(q) + "]";
            case "verify_user.php":
                return verify(digits(q.get("phone")));
            case "payment_new.php":
                if (user == null) return "[" + obj("status", "0", "msg", "Wrong username or password", "bal", "", "cur", "") + "]";
                return "[" + credit(user, amount(q.get("amount")), "cc", "Payment received") + "]";
            case "bt_multi.php":
                return transfer(user, amount(q.get("data1")), q.getOrDefault("data2", ""));
            case "cashout.php":
                return transfer(user, amount(q.get("data1")), null);
            case "get_products.php":
                return products(user, digits(q.get("phone")));
            case "topup.php":
                return topUp(account, digits(q.get("msisdn")), q.getOrDefault("pc", ""));
            case "paypal.php":
                return "<html><body><h3>PayPal refill</h3><p>" + (user == null ? "Unknown account."
                        : "PayPal payments cannot be taken here: nothing was charged, the balance stays "
                        + money(user.balance) + " " + user.currency + ".") + "</p></body></html>";
            default:
                return null;
        }
    }

    private String index2(String action, Account user, Map<String, String> q) {
        if (action.equals("rates")) {
            String[] rate = longestPrefix(rates, digits(q.get("number")));
            return "[" + (rate == null ? obj("status", "0", "currency", "", "sell", "")
                    : obj("status", "1", "currency", rate[0], "sell", rate[1])) + "]";
        }
        if (user == null) {
            switch (action) {
                case "getloc":
                    return "{\"response\":[{\"contacts\":[]}]}";
                case "call-history":
                case "refill-history":
                    return "[]";
                default:
                    return "[" + obj("status", "0", "msg", "Wrong username or password", "bal", "0.00", "cur", "") + "]";
            }
        }
        List<String> items = new ArrayList<>();
        switch (action) {
            case "login":
                return "[" + obj("status", "1", "bal", money(user.balance), "cur", user.currency, "msg", "Login successful") + "]";
            case "callback":
                String from = q.getOrDefault("num1", ""), to = q.getOrDefault("num2", "");
                if (from.isEmpty() || to.isEmpty()) {
                    return "[" + obj("status", "0", "msg", "Callback number and destination are required") + "]";
                }
                return "[" + obj("status", "1", "msg", "Callback requested: we call " + from + " and connect you to " + to) + "]";
            case "call-history":
                for (String[] c : user.calls) {
                    items.add(obj("starttime", c[0], "called", c[1], "duration", c[2], "bill", c[3], "status", "1"));
                }
                if (items.isEmpty()) items.add(obj("starttime", "", "called", "", "duration", "", "bill", "", "status", "0"));
                return "[" + String.join(",", items) + "]";
            case "refill-history":
                for (String[] r : user.refills) {
                    items.add(obj("credit", r[0], "cur", r[1], "date", r[2], "method", r[3]));
                }
                return "[" + String.join(",", items) + "]";
            case "getloc":
                for (String[] f : user.friends) {
                    items.add(obj("name", f[0], "number", f[1]));
                }
                return "{\"response\":[{\"contacts\":[" + String.join(",", items) + "]}]}";
            case "voucher":
                String pin = q.getOrDefault("pin", "");
                if (!vouchers.containsKey(pin)) return "[" + obj("status", "0", "msg", "Unknown voucher", "bal", money(user.balance), "cur", user.currency) + "]";
                if (!usedVouchers.add(pin)) return "[" + obj("status", "0", "msg", "This voucher has already been used", "bal", money(user.balance), "cur", user.currency) + "]";
                return "[" + credit(user, vouchers.get(pin), "vv", "Voucher accepted") + "]";
            default:
                return "[" + obj("status", "0", "msg", "Unknown action") + "]";
        }
    }

    private String credit(Account user, double amount, String method, String message) {
        if (amount <= 0) return obj("status", "0", "msg", "Invalid amount", "bal", money(user.balance), "cur", user.currency);
        user.balance += amount;
        user.refills.add(new String[]{money(amount), user.currency, today(), method});
        return obj("status", "1", "msg", message + ": " + money(amount) + " " + user.currency + " added",
                "bal", money(user.balance), "cur", user.currency);
    }

    /** Moves the amount from the user to the receiver, or pays it out when there is none. */
    private String transfer(Account user, double amount, String receiverUser) {
        Account receiver = receiverUser == null ? null : accounts.get(receiverUser);
        if (user == null) return obj("status", "0", "msg", "Wrong username or password");
        if (amount <= 0) return obj("status", "0", "msg", "Invalid amount");
        if (amount > user.balance) return obj("status", "0", "msg", "Insufficient balance: " + money(user.balance) + " " + user.currency);
        if (receiverUser != null && receiver == null) return obj("status", "0", "msg", "Unknown receiver account");
        user.balance -= amount;
        if (receiver != null) {
            receiver.balance += amount;
            receiver.refills.add(new String[]{money(amount), receiver.currency, today(), "bt"});
        }
        return obj("status", "1", "msg", "Done: " + money(amount) + " " + user.currency + ", balance " + money(user.balance));
    }

    private String signUp(Map<String, String> q) {
        String phone = digits(q.get("phone"));
        if (phone.isEmpty()) return obj("status", "0", "msg", "Valid Mobile Number is required", "pass", "");
        if (accounts.containsKey(phone)) return obj("status", "0", "msg", "An account already exists for this phone number", "pass", "");
        Account a = new Account();
        a.user = phone;
        a.password = String.format(Locale.US, "%06d", random.nextInt(1000000));
        String[] rate = longestPrefix(rates, phone);
        a.currency = q.getOrDefault("cur", rate == null ? "USD" : rate[0]);
        a.inviteCode = "INV" + phone.substring(Math.max(0, phone.length() - 4));
        accounts.put(phone, a);
        return obj("status", "1", "msg", "Account created", "pass", a.password);
    }

    private String verify(String phone) {
        Account a = accounts.get(phone);
        String[] rate = longestPrefix(rates, phone);
        String country = rate == null ? "" : rate[2], alpha3 = rate == null ? "" : rate[3];
        String cur = a != null ? a.currency : rate == null ? "USD" : rate[0];
        String item = obj("status", a == null ? "0" : "1", "pass", a == null ? "" : a.password, "cur", cur,
                "country", country, "alpha3", alpha3);
        return "{\"response\":[" + item.substring(0, item.length() - 1) + ",\"agentdata\":[]}]}";
    }

    private String products(Account user, String phone) {
        if (user == null) return obj("error_code", "1", "error_txt", "Wrong username or password");
        String[] p = longestPrefix(products, phone);
        if (p == null) return obj("error_code", "1", "error_txt", "No operator serves this number");
        List<String> product = new ArrayList<>(), retail = new ArrayList<>(), wholesale = new ArrayList<>();
        for (int i = 7; i < p.length; i++) {
            String[] prices = p[i].split(":");
            product.add(quote(prices[0]));
            retail.add(quote(prices[1]));
            wholesale.add(quote(prices[2]));
        }
        String head = obj("error_code", "0", "error_txt", "", "max_amount", money(user.balance), "country", p[2],
                "countryid", p[3], "operator", p[4], "operatorid", p[5], "destination_msisdn", phone,
                "destination_currency", p[6], "authentication_key", Integer.toHexString(random.nextInt()));
        return head.substring(0, head.length() - 1) + ",\"product_list\":[" + String.join(",", product)
                + "],\"retail_price_list\":[" + String.join(",", retail)
                + "],\"wholesale_price_list\":[" + String.join(",", wholesale) + "]}";
    }

    /** Sends the product to the number and debits its retail price from the account. */
    private String topUp(Account user, String msisdn, String productCode) {
        if (user == null) return obj("error_code", "1", "error_txt", "Unknown account");
        String[] p = longestPrefix(products, msisdn);
        for (int i = 7; p != null && i < p.length; i++) {
            String[] prices = p[i].split(":");
            if (!prices[0].equals(productCode)) continue;
            double price = Double.parseDouble(prices[1]);
            if (price > user.balance) return obj("error_code", "1", "error_txt", "Insufficient balance");
            user.balance -= price;
            return obj("error_code", "0", "error_txt", "Top-up of " + productCode + " " + p[6] + " sent to " + msisdn
                    + " for " + money(price) + " " + user.currency + ", balance " + money(user.balance));
        }
        return obj("error_code", "1", "error_txt", "No such product for this number");
    }

    private static String[] longestPrefix(Map<String, String[]> table, String number) {
        for (int len = number.length(); len > 0; len--) {
            String[] row = table.get(number.substring(0, len));
            if (row != null) return row;
        }
        return null;
    }

    private static double amount(String text) {
        try {
            return Double.parseDouble(text);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String digits(String text) {
        return text == null ? "" : text.replaceAll("[^0-9]", "");
    }

    private static String money(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    private static String today() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new java.util.Date());
    }

    /** A JSON object of string values from key, value pairs. */
    private static String obj(String... keysAndValues) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            sb.append(i == 0 ? "" : ",").append(quote(keysAndValues[i])).append(':').append(quote(keysAndValues[i + 1]));
        }
        return sb.append('}').toString();
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
