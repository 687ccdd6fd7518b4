/*
 * Stand-in for the forum's server, which can't be had here: a small XML-RPC server with only the
 * methods the app calls, doing the real work on its own data file (stubs/forum-data.properties).
 */
package app.forumserver;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.server.PropertyHandlerMapping;
import org.apache.xmlrpc.server.RequestProcessorFactoryFactory;
import org.apache.xmlrpc.webserver.WebServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves the methods of {@link Forum} under the handler name "forum", on loopback.
 */
public class ForumServer {
	private final WebServer webServer;

	private ForumServer(WebServer webServer) {
		this.webServer = webServer;
	}

	public static ForumServer start(int port, File data) throws IOException, XmlRpcException {
		final Forum forum = new Forum(data);
		WebServer webServer = new WebServer(port, InetAddress.getLoopbackAddress()) {
			@Override
			public synchronized void shutdown() {
				super.shutdown();
				try {
					serverSocket.close();
				} catch (IOException e) {
					log(e);
				}
			}
		};
		PropertyHandlerMapping mapping = new PropertyHandlerMapping();
		mapping.setRequestProcessorFactoryFactory(new RequestProcessorFactoryFactory() {
			@Override
			public RequestProcessorFactory getRequestProcessorFactory(Class type) {
				return request -> forum;
			}
		});
		mapping.addHandler("forum", Forum.class);
		webServer.getXmlRpcServer().setHandlerMapping(mapping);
		webServer.start();
		return new ForumServer(webServer);
	}

	public void stop() {
		webServer.shutdown();
	}

	/**
	 * The forum: its settings, users and conversations, read from the data file; sign-ins live in
	 * tokens that login hands out.
	 */
	public static class Forum {
		private final Map<String, Object> config = new HashMap<>();
		private final Map<String, String[]> users = new TreeMap<>();
		private final Map<Integer, String[]> conversations = new TreeMap<>();
		private final Map<String, String> tokens = new ConcurrentHashMap<>();

		Forum(File data) throws IOException {
			Properties properties = new Properties();
			try (InputStream in = new FileInputStream(data)) {
				properties.load(in);
			}
			for (String key : properties.stringPropertyNames()) {
				String value = properties.getProperty(key);
				String name = key.substring(key.indexOf('.') + 1);
				if (key.startsWith("config.")) {
					config.put(name, Boolean.valueOf(value));
				} else if (key.startsWith("user.")) {
					users.put(name, value.split(",", -1));
				} else if (key.startsWith("conversation.")) {
					conversations.put(Integer.valueOf(name), value.split(",", 4));
				}
			}
		}

		public Map<String, Object> getConfig() {
			return config;
		}

		/**
		 * Checks the password; the token returned stands for the user in later calls.
		 */
		public String login(String userName, String password) throws XmlRpcException {
			for (Map.Entry<String, String[]> user : users.entrySet()) {
				if (user.getValue()[0].equals(userName) && user.getValue()[1].equals(password)) {
					String token = UUID.randomUUID().toString();
					tokens.put(token, user.getKey());
					return token;
				}
			}
			throw new XmlRpcException("Wrong user name or password");
		}

		public Map<String, Object> getUser(String token) throws XmlRpcException {
			String userId = userOf(token);
			Map<String, Object> user = new HashMap<>();
			user.put("user_id", userId);
			user.put("username", users.get(userId)[0]);
			user.put("icon_url", users.get(userId)[2]);
			return user;
		}

		/**
		 * The signed-in user's conversations, newest first, count of them from start.
		 */
		public Object[] getConversations(String token, int start, int count) throws XmlRpcException {
			String userId = userOf(token);
			List<Map<String, Object>> mine = new ArrayList<>();
			for (Map.Entry<Integer, String[]> entry : conversations.entrySet()) {
				// author id, participant ids, days ago, title
				String[] fields = entry.getValue();
				List<String> participantIds = List.of(fields[1].split(" "));
				if (!participantIds.contains(userId)) {
					continue;
				}
				Map<String, Object> participants = new HashMap<>();
				for (String id : participantIds) {
					Map<String, Object> participant = new HashMap<>();
					participant.put("username", users.get(id)[0].getBytes(StandardCharsets.UTF_8));
					participant.put("icon_url", users.get(id)[2]);
					participants.put(id, participant);
				}
				Map<String, Object> conversation = new HashMap<>();
				conversation.put("id", String.valueOf(entry.getKey()));
				conversation.put("author_id", fields[0]);
				conversation.put("date", new Date(System.currentTimeMillis() - Long.parseLong(fields[2]) * 86400000L));
				conversation.put("title", fields[3]);
				conversation.put("participants", participants);
				mine.add(0, conversation);
			}
			return mine.subList(Math.min(start, mine.size()), Math.min(start + count, mine.size())).toArray();
		}

		private String userOf(String token) throws XmlRpcException {
			String userId = tokens.get(token);
			if (userId == null) {
				throw new XmlRpcException("Please sign in to the forum first");
			}
			return userId;
		}
	}
}
