package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zalverio.dgu_abookn.kisa;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the school's attendance server, which can't be had here: a small HTTP server that
 * answers the app's POSTs from a JSON data file of users, each keyed by id with its pw,
 * studentgubun, subject list, timetable (lessons) and attend (attendance rows). Answers are
 * encrypted with the app's own kisa, so the same SEED key and IV. Run: SchoolServer port datafile
 */
public class SchoolServer
{
	private static final Pattern SESSION = Pattern.compile("XSESSION=([^;\\s]+)");

	public static void main(String[] args) throws IOException, JSONException
	{
		start(Integer.parseInt(args[0]), args[1]);
	}

	public static HttpServer start(int port, String datafile) throws IOException, JSONException
	{
		JSONObject users = new JSONObject(new String(Files.readAllBytes(Paths.get(datafile)), StandardCharsets.UTF_8));
		Map<String, JSONObject> sessions = new ConcurrentHashMap<>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			try
			{
				answer(exchange, users, sessions);
			}
			catch (JSONException e)
			{
				send(exchange, 500, e.toString());
			}
		});
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange, JSONObject users, Map<String, JSONObject> sessions) throws IOException, JSONException
	{
		kisa shinc = new kisa();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String key = "";
		for (String pair : body.split("&"))
			if (pair.startsWith("key="))
				key = shinc.sdecrypt(URLDecoder.decode(pair.substring(4), "UTF-8"));
		String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		Matcher m = SESSION.matcher(cookie == null ? "" : cookie);
		JSONObject user = m.find() ? sessions.get(m.group(1)) : null;

		JSONObject xidedu = new JSONObject();
		JSONObject answer = new JSONObject().put("xidedu", xidedu);
		String path = exchange.getRequestURI().getPath();
		if (path.equals("/login"))
		{
			JSONObject login = key.isEmpty() ? new JSONObject() : new JSONObject(key);
			JSONObject found = users.optJSONObject(login.optString("id"));
			if (found == null || !found.getString("pw").equals(login.optString("pw")))
			{
				xidedu.put("xmsg", "LoginFail");
			}
			else
			{
				String session = UUID.randomUUID().toString();
				sessions.put(session, found);
				exchange.getResponseHeaders().add("Set-Cookie", "XSESSION=" + session + "; Path=/");
				xidedu.put("xmsg", "Ok").put("studentgubun", found.getInt("studentgubun"));
				answer.put("subject", found.getJSONArray("subject"));
			}
		}
		else if (path.equals("/timetable") || path.equals("/timetable_for_professor"))
		{
			if (user == null)
				xidedu.put("xmsg", "NoLogin");
			else if ((user.getInt("studentgubun") == 2) != path.endsWith("professor"))
				xidedu.put("xmsg", "NoAuth");
			else
			{
				xidedu.put("xmsg", "Ok");
				answer.put("rollbook", lessons(user.getJSONArray("timetable")));
			}
		}
		else if (path.equals("/e_c_new/my_attend_kind_all"))
		{
			if (key.isEmpty())
				xidedu.put("xmsg", "KeyError");
			else if (user == null)
				xidedu.put("xmsg", "NoLogin");
			else
			{
				xidedu.put("xmsg", "Ok");
				answer.put("rollbook", user.getJSONArray("attend"));
			}
		}
		else
		{
			send(exchange, 404, "no such page");
			return;
		}
		send(exchange, 200, shinc.sencrypt(answer.toString()));
	}

	/** The lessons with every dated slot's modify fields, "unchanged" where the data file leaves them out. */
	private static JSONArray lessons(JSONArray timetable) throws JSONException
	{
		JSONArray rollbook = new JSONArray();
		for (int i = 0; i < timetable.length(); i++)
		{
			JSONObject lesson = new JSONObject(timetable.getJSONObject(i).toString());
			for (int k = 1; k < 20; k++)
			{
				String slot = "sugang_order_" + k;
				if (!lesson.has(slot + "_date"))
					continue;
				if (!lesson.has(slot + "_modify_date"))
					lesson.put(slot + "_modify_date", "00000000");
				if (!lesson.has(slot + "_modify_stime"))
					lesson.put(slot + "_modify_stime", "0000");
				if (!lesson.has(slot + "_modify_etime"))
					lesson.put(slot + "_modify_etime", "0000");
				if (!lesson.has(slot + "_modify_room"))
					lesson.put(slot + "_modify_room", "");
			}
			rollbook.put(lesson);
		}
		return rollbook;
	}

	private static void send(HttpExchange exchange, int status, String text) throws IOException
	{
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(bytes);
		}
	}
}
