/*
 * Stand-in for the company's SOAP web service, which cannot be had here. A small HTTP server on
 * the loopback address that answers every SOAP action the app sends, from its own in-memory data:
 * companies, members, device bindings, tasks and reminders, announcements, clockings, posted
 * locations and the updates that make the day report. It holds no licence for any company, so
 * the app's launch check (Pro_Check_IMEI) is never passed.
 */
package com.cts.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;

public class SoapServer {

	/** The app's R.string.tasktype_* codes, which tell the four lists apart. */
	static final String ASSIGNED = "1", PENDING = "2", REMINDERS = "3", PENDING_REMINDERS = "4";

	public static class Company {
		public String id, versionName;
	}

	public static class Member {
		public Company company;
		public String memberId, userName, password, credentialId, gcmId;
		public String ioStatus = "0";
	}

	public static class Device {
		public String imei;
		public Member member;
		public LocalDate registeredOn;
	}

	public static class Transaction {
		public String id, customerCompany, contactPerson, mobile, email, clientStatus, description,
				address, latitude, longitude;
		public Member member;
		public boolean reminder, open = true;
		public LocalDate due, created;
		public String dueTime = "10:00:00";
	}

	public static class Announcement {
		public Company company;
		public String header, details;
		public LocalDate sent;
	}

	/** A task or reminder update, or a customer entry: one line of the day report. */
	public static class Update {
		public Member member;
		public String date, time, company, description, status;
	}

	public final Map<String, Company> companies = new LinkedHashMap<>();
	public final List<Member> members = new ArrayList<>();
	public final List<Device> devices = new ArrayList<>();
	public final List<Transaction> transactions = new ArrayList<>();
	public final List<Announcement> announcements = new ArrayList<>();
	public final List<Update> updates = new ArrayList<>();
	/** Each clocking and each posted location, as the request's elements. */
	public final List<Map<String, String>> clockings = new ArrayList<>();
	public final List<Map<String, String>> locations = new ArrayList<>();

	private HttpServer http;

	public void start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	// ---- data, as tests and the seed file put it in ----

	public synchronized Company addCompany(String id, String versionName) {
		Company company = new Company();
		company.id = id;
		company.versionName = versionName;
		companies.put(id, company);
		return company;
	}

	public synchronized Member addMember(String companyId, String memberId, String userName, String password) {
		Member member = new Member();
		member.company = companies.get(companyId);
		member.memberId = memberId;
		member.userName = userName;
		member.password = password;
		members.add(member);
		return member;
	}

	/** Binds the IMEI to the company's user; false when there is no such user. */
	public synchronized boolean registerDevice(String imei, String companyId, String userName) {
		Member member = members.stream().filter(m -> m.company.id.equalsIgnoreCase(companyId)
				&& m.userName.equalsIgnoreCase(userName)).findFirst().orElse(null);
		if (member == null) {
			return false;
		}
		devices.removeIf(d -> d.imei.equals(imei));
		Device device = new Device();
		device.imei = imei;
		device.member = member;
		device.registeredOn = LocalDate.now();
		devices.add(device);
		return true;
	}

	/** A task or reminder of the member, due that many days from today. */
	public synchronized Transaction addTransaction(String id, Member member, boolean reminder, int dueInDays,
			String customerCompany, String contactPerson, String mobile, String email, String description,
			String address, String latitude, String longitude) {
		Transaction t = newTransaction(id, member, reminder, dueInDays, customerCompany, contactPerson, mobile, email,
				description, address, latitude, longitude);
		transactions.add(t);
		return t;
	}

	private static Transaction newTransaction(String id, Member member, boolean reminder, int dueInDays,
			String customerCompany, String contactPerson, String mobile, String email, String description,
			String address, String latitude, String longitude) {
		Transaction t = new Transaction();
		t.id = id;
		t.member = member;
		t.reminder = reminder;
		t.due = LocalDate.now().plusDays(dueInDays);
		t.created = t.due.minusDays(1);
		t.customerCompany = customerCompany;
		t.contactPerson = contactPerson;
		t.mobile = mobile;
		t.email = email;
		t.clientStatus = "Open";
		t.description = description;
		t.address = address;
		t.latitude = latitude;
		t.longitude = longitude;
		return t;
	}

	public synchronized Announcement addAnnouncement(String companyId, String header, String details, int sentDaysAgo) {
		Announcement a = new Announcement();
		a.company = companies.get(companyId);
		a.header = header;
		a.details = details;
		a.sent = LocalDate.now().minusDays(sentDaysAgo);
		announcements.add(a);
		return a;
	}

	public synchronized Member member(String companyId, String memberId) {
		return members.stream().filter(m -> m.company.id.equalsIgnoreCase(companyId)
				&& m.memberId.equalsIgnoreCase(memberId)).findFirst().orElse(null);
	}

	public synchronized Transaction transaction(String id) {
		return transactions.stream().filter(t -> t.id.equals(id)).findFirst().orElse(null);
	}

	/**
	 * Reads a seed file: one record a line, fields split by "|", days counted from today.
	 * company|id|versionName; member|companyId|memberId|userName|password;
	 * device|imei|companyId|userName; task or reminder|id|companyId|memberId|dueInDays|company|contact|mobile|
	 * email|description|address|latitude|longitude; announcement|companyId|header|details|sentDaysAgo.
	 */
	public synchronized void load(Path seed) throws IOException {
		for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|", -1);
			switch (f[0]) {
			case "company":
				addCompany(f[1], f[2]);
				break;
			case "member":
				addMember(f[1], f[2], f[3], f[4]);
				break;
			case "device":
				registerDevice(f[1], f[2], f[3]);
				break;
			case "task":
			case "reminder":
				addTransaction(f[1], member(f[2], f[3]), f[0].equals("reminder"), Integer.parseInt(f[4]), f[5], f[6],
						f[7], f[8], f[9], f[10], f[11], f[12]);
				break;
			case "announcement":
				addAnnouncement(f[1], f[2], f[3], Integer.parseInt(f[4]));
				break;
			default:
				throw new IOException("Unknown seed record: " + line);
			}
		}
	}

	// ---- the SOAP side ----

	private void handle(HttpExchange exchange) throws IOException {
		byte[] body = exchange.getRequestBody().readAllBytes();
		String reply;
		try {
			Element request = bodyRoot(body);
			Map<String, String> values = new LinkedHashMap<>();
			for (Node n = request.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					values.put(n.getLocalName(), n.getTextContent());
				}
			}
			String action = request.getLocalName();
			List<Map<String, String>> rows;
			synchronized (this) {
				rows = answer(action, values);
			}
			reply = envelope(action, rows);
		} catch (Exception e) {
			reply = envelope("Error", new ArrayList<>());
		}
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Element bodyRoot(byte[] body) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Element envelope = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
		Element soapBody = (Element) envelope.getElementsByTagNameNS("*", "Body").item(0);
		for (Node n = soapBody.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		throw new IllegalArgumentException("Empty SOAP body");
	}

	private List<Map<String, String>> answer(String action, Map<String, String> in) {
		Member member = member(in.getOrDefault("Company_Id", ""),
				in.getOrDefault("Member_Id", in.getOrDefault("Member_ID", "")));
		switch (action) {
		case "Pro_Check_IMEI":
			boolean known = devices.stream().anyMatch(d -> d.imei.equals(in.get("IMEI")));
			return rows(row("Status", known ? "3" : "0", "IMEI", in.get("IMEI"), "USER_NAME", "", "MEMBER_ID", "",
					"COMPANY_ID", "", "PASSWORD", "", "COMPANY_NAME", "", "Version_Type", "", "INTERVAL_TIME", "",
					"START_TIME", "", "END_TIME", ""));
		case "Pro_Check_IMEI_Authentication":
			boolean bound = registerDevice(in.get("IMEI"), in.get("COMPANY_ID"), in.get("USER_NAME"));
			return rows(row("Result", bound ? "SUCCESS" : "FAILED", "Message",
					bound ? "Device registered successfully" : "Invalid Company ID or User Name"));
		case "Pro_GCM_ID_Update":
			if (member != null) {
				member.gcmId = in.get("GCM_Id");
			}
			return rows(row("Result", member != null ? "SUCCESS" : "FAILED"));
		case "Pro_Today_Alerts_Dashboard_Count":
			int alerts = 0;
			for (String type : new String[] { ASSIGNED, PENDING, REMINDERS, PENDING_REMINDERS }) {
				alerts += list(member, type).size();
			}
			return rows(row("TOTAL_ALERTS", "" + alerts, "TOTAL_NOTIFICATIONS", "" + announcements(member).size()));
		case "Pro_Internal_Dashboard_Count":
			return rows(row("TODAY_TASKS", "" + list(member, ASSIGNED).size(), "PENDING_TASKS",
					"" + list(member, PENDING).size(), "TODAY_REMAINDERS", "" + list(member, REMINDERS).size(),
					"PENDING_REMAINDERS", "" + list(member, PENDING_REMINDERS).size()));
		case "Pro_Todays_Detailed_alerts":
			List<Map<String, String>> alertRows = list(member, in.get("Task_Type")).stream()
					.map(t -> row("TRANSACTION_ID", t.id, "TRANS_COMPANY_NAME", t.customerCompany, "MEMBER_ID",
							t.member.memberId, "COMPANY_ID", t.member.company.id, "TRANS_TYPE_ID", in.get("Task_Type"),
							"CONTACT_PERSON_NAME", t.contactPerson, "MOBILE_NO", t.mobile, "EMAIL_ID", t.email,
							"STATUS_ID", t.open ? "1" : "0", "CLIENT_STATUS", t.clientStatus, "TRANS_DATE",
							t.due + "T" + t.dueTime, "DESCRIPTION", t.description, "ADDRESS_1", t.address, "LATITUDE",
							t.latitude, "LONGITUDE", t.longitude, "CREATED_DATE", t.created + "T00:00:00", "Result",
							"Success"))
					.collect(Collectors.toList());
			return alertRows.isEmpty() ? rows(row("Result", "No records found")) : alertRows;
		case "Pro_Update_Tasks":
			return rows(row("Result", update(member, in.get("Task_Id"), in.get("Status"), in.get("Updated_Datetime"),
					in.get("Remainder_Date"), in.get("Descrption")) ? "SUCCESS" : "FAILED"));
		case "Pro_Update_Reminder":
			return rows(row("Result", update(member, in.get("TRANSACTION_ID"), in.get("Status"),
					in.get("Updated_DateTime"), in.get("Remainder_Date"), in.get("Description")) ? "SUCCESS" : "FAILED"));
		case "Pro_TDetails_Insert":
			if (member == null) {
				return rows(row("Result", "FAILED"));
			}
			// Everything that can fail is read first, so a refused entry changes nothing.
			Update entry = entry(member, in.get("Updated_DateTime"), in.get("Company_Name"), in.get("Description"),
					in.get("Status"));
			if ("Reminder".equalsIgnoreCase(in.get("Status"))) {
				Transaction t = newTransaction("E" + (transactions.size() + 1), member, true, 0, in.get("Company_Name"),
						in.get("Customer_Name"), in.get("Mobile_Number"), in.get("Email_Id"), in.get("Description"), "",
						in.get("Latitude"), in.get("Longitude"));
				setDue(t, in.get("Remainder_Date"));
				transactions.add(t);
			}
			updates.add(entry);
			return rows(row("Result", "SUCCESS"));
		case "Pro_Day_Report":
			List<Map<String, String>> report = updates.stream()
					.filter(u -> u.member == member && u.date.equals(in.get("Date")))
					.map(u -> row("MEMBER_ID", u.member.memberId, "TRANS_COMPANY_NAME", u.company, "Time", u.time,
							"Description", u.description, "Status", u.status, "Result", "1"))
					.collect(Collectors.toList());
			return report.isEmpty() ? rows(row("Result", "0")) : report;
		case "Pro_Show_Notifications":
			List<Map<String, String>> news = announcements(member).stream()
					.map(a -> row("DETAILS", a.details, "SENT_DATE", a.sent + "T09:00:00", "HEADER_TEXT", a.header,
							"Result", "Success"))
					.collect(Collectors.toList());
			return news.isEmpty() ? rows(row("Result", "No records found")) : news;
		case "Pro_Clocking":
			return rows(clocking(member, in));
		case "Pro_ChangePassword":
			if (member != null) {
				member.password = in.get("Password");
				member.credentialId = in.get("LK_Credential_Id");
			}
			return rows(row("STATUS", member != null ? "SUCCESS" : "FAILED"));
		case "Pro_App_Info":
			Device device = devices.stream().filter(d -> d.member == member).findFirst().orElse(null);
			if (device == null) {
				return new ArrayList<>();
			}
			LocalDate end = device.registeredOn;
			return rows(row("VERSION_NAME", member.company.versionName, "BEGIN_DATE", device.registeredOn + "T00:00:00",
					"END_DATE", end + "T00:00:00", "DAYS_LEFT", "" + ChronoUnit.DAYS.between(LocalDate.now(), end)));
		case "Pro_Insert_LatLong":
			locations.add(in);
			return rows(row("Result", "SUCCESS", "Status", "Location saved"));
		default:
			return new ArrayList<>();
		}
	}

	/** The member's open tasks or reminders of one of the four lists. */
	private List<Transaction> list(Member member, String taskType) {
		LocalDate today = LocalDate.now();
		return transactions.stream().filter(t -> t.member == member && t.open).filter(t -> {
			switch (String.valueOf(taskType)) {
			case ASSIGNED:
				return !t.reminder && t.due.equals(today);
			case PENDING:
				return !t.reminder && t.due.isBefore(today);
			case REMINDERS:
				return t.reminder && t.due.equals(today);
			case PENDING_REMINDERS:
				return t.reminder && t.due.isBefore(today);
			default:
				return false;
			}
		}).collect(Collectors.toList());
	}

	private List<Announcement> announcements(Member member) {
		return announcements.stream().filter(a -> member != null && a.company == member.company)
				.sorted(Comparator.comparing((Announcement a) -> a.sent)).collect(Collectors.toList());
	}

	/** "Reminder" makes the open transaction a reminder due at the reminder date; any other status closes it. */
	private boolean update(Member member, String id, String status, String dateTime, String reminderDate,
			String description) {
		Transaction t = transaction(id);
		if (member == null || t == null || t.member != member || !t.open) {
			return false;
		}
		// Everything that can fail is read first, so a refused update changes nothing.
		Update entry = entry(member, dateTime, t.customerCompany, description, status);
		if ("Reminder".equalsIgnoreCase(status)) {
			setDue(t, reminderDate);
			t.reminder = true;
		} else {
			t.open = false;
			t.clientStatus = status;
		}
		updates.add(entry);
		return true;
	}

	/** Parses the date before it changes the transaction. */
	private static void setDue(Transaction t, String reminderDate) {
		String[] parts = reminderDate.trim().split(" ");
		t.due = LocalDate.parse(parts[0]);
		t.dueTime = parts.length > 1 ? parts[1] + ":00" : "00:00:00";
	}

	/** The day-report line of an update or an entry, not yet recorded. */
	private static Update entry(Member member, String dateTime, String company, String description, String status) {
		Update u = new Update();
		u.member = member;
		u.date = dateTime.substring(0, 10);
		u.time = dateTime.substring(11);
		u.company = company;
		u.description = description;
		u.status = status;
		return u;
	}

	private Map<String, String> clocking(Member member, Map<String, String> in) {
		if (member == null) {
			return row("Result", "0", "Status", "Unknown member");
		}
		String io = in.get("IO_Status");
		if (io.equals(member.ioStatus)) {
			return row("Result", "2", "Status", io.equals("1") ? "Already checked in" : "Not checked in");
		}
		member.ioStatus = io;
		clockings.add(in);
		return row("Result", "1", "Status", io.equals("1") ? "Checked in" : "Checked out");
	}

	private static Map<String, String> row(String... pairs) {
		Map<String, String> row = new LinkedHashMap<>();
		for (int i = 0; i < pairs.length; i += 2) {
			row.put(pairs[i], pairs[i + 1] == null ? "" : pairs[i + 1]);
		}
		return row;
	}

	private static List<Map<String, String>> rows(Map<String, String> row) {
		List<Map<String, String>> rows = new ArrayList<>();
		rows.add(row);
		return rows;
	}

	private static String envelope(String action, List<Map<String, String>> rows) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" "
				+ "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
				+ "<soap:Body><" + action + "Response xmlns=\"http://tempuri.org/\"><" + action
				+ "Result><NewDataSet xmlns=\"\">");
		for (Map<String, String> row : rows) {
			sb.append("<Table1>");
			row.forEach((k, v) -> sb.append('<').append(k).append('>').append(escape(v)).append("</").append(k).append('>'));
			sb.append("</Table1>");
		}
		return sb.append("</NewDataSet></").append(action).append("Result></").append(action)
				.append("Response></soap:Body></soap:Envelope>").toString();
	}

	private static String escape(String v) {
		return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
