// Stand-in for the KSNET VAN service (a payment network that can't be had here). It answers from
// its input: terminals are looked up in terminals.txt beside this file, a card must pass the Luhn
// check and be unexpired, a cash receipt ID must be 10 to 18 digits, and each approval is
// remembered so that only it can be cancelled, once, with the same card or ID. The signature
// cipher can't be had either: encryptSign only tells an empty signature from a signed one.
package kr.co.linkapp.common.van.ksnet;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import kr.co.linkapp.apppay.common.OrderCreater;
import kr.co.linkapp.apppay.common.table.Salepayment;

public class KSNetVan {
	private static KSNetVan instance;

	private final Map<String, String[]> terminals = new HashMap<String, String[]>();
	/** Approvals by number: card number or ID, yyMMdd, and "cancelled" once cancelled. */
	private final Map<String, String[]> approvals = new HashMap<String, String[]>();
	/**
	 * Approval numbers here come from a local counter that starts from the clock and wraps at
	 * eight digits, not from the card network as with the real VAN. Each approval adds one, so
	 * 99999999 is followed by 00000000.
	 */
	private long lastAuthNum = System.currentTimeMillis() % 100000000L;
	private String errorMessage = "";

	private KSNetVan() {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(
					KSNetVan.class.getResourceAsStream("terminals.txt"), "UTF-8"));
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				if (!line.startsWith("#")) {
					String[] terminal = line.split("\\|");
					terminals.put(terminal[0], terminal);
				}
			}
			in.close();
		} catch (Exception e) {
			throw new IllegalStateException("terminals.txt", e);
		}
	}

	public static synchronized KSNetVan getInstance() {
		if (instance == null) {
			instance = new KSNetVan();
		}
		return instance;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public synchronized Hashtable<String, String> reqAuthentication(String deviceId, String businessNumber) {
		String[] terminal = terminals.get(deviceId);
		if (terminal == null) {
			return refuse("미등록 단말기입니다.", "단말기번호를 확인해 주십시오.");
		}
		if (!terminal[1].equals(businessNumber)) {
			return refuse("사업자번호가 일치하지 않습니다.", "사업자번호를 확인해 주십시오.");
		}
		Hashtable<String, String> answer = new Hashtable<String, String>();
		answer.put("Status", "O");
		answer.put("FranchiseID", terminal[2]);
		answer.put("Representative", terminal[3]);
		answer.put("FranchiseTel", terminal[4]);
		answer.put("FranchiseAddress", terminal[5]);
		answer.put("Dpt_Id", terminal[0]);
		answer.put("Message1", "정상등록되었습니다.");
		answer.put("Message2", "");
		return answer;
	}

	public synchronized Hashtable<String, String> reqCardApproval(String vannSeqn, String dptId, String track,
			String months, OrderCreater order, String encryptedSign, String sickbyul) {
		if (!isRegistered(dptId)) {
			return null;
		}
		String card = cardNumber(track);
		if (!luhn(card)) {
			return refuse("카드번호 오류", "사용할 수 없는 카드입니다.");
		}
		String expiry = track.substring(track.indexOf("=") + 1, track.indexOf("=") + 5);
		if (expiry.compareTo(new SimpleDateFormat("yyMM").format(new Date())) < 0) {
			return refuse("유효기간 경과", "유효기간이 지난 카드입니다.");
		}
		return approveCard("JA", dptId, card);
	}

	public synchronized Hashtable<String, String> reqCardCancel(String vannSeqn, String dptId, String track,
			String months, Salepayment salepayment, String originalAuthNum, String originalDate,
			String encryptedSign, String sickbyul) {
		if (!isRegistered(dptId)) {
			return null;
		}
		String card = cardNumber(track);
		Hashtable<String, String> refusal = checkCancel(originalAuthNum, originalDate, card);
		if (refusal != null) {
			return refusal;
		}
		return approveCard("JC", dptId, card);
	}

	public synchronized Hashtable<String, String> reqCashApproval(String vannSeqn, String dptId, String idNumber,
			String type, OrderCreater order, String sickbyul) {
		return approveCash(dptId, idNumber, type);
	}

	public synchronized Hashtable<String, String> reqCashApproval(String vannSeqn, String dptId, String idNumber,
			String type, Salepayment salepayment, String sickbyul) {
		return approveCash(dptId, idNumber, type);
	}

	public synchronized Hashtable<String, String> reqCashCancel(String vannSeqn, String dptId, String idNumber,
			String type, Salepayment salepayment, String originalAuthNum, String originalDate, String sickbyul) {
		if (!isRegistered(dptId)) {
			return null;
		}
		Hashtable<String, String> refusal = checkCancel(originalAuthNum, originalDate, idNumber);
		if (refusal != null) {
			return refusal;
		}
		return approveCash(dptId, idNumber, type);
	}

	/**
	 * The signature as a 1-bit BMP: pixels of the background colour are 0, all others 1. Rows run
	 * bottom-up, each padded to four bytes.
	 */
	public byte[] bitmapTo1BitBitmap(Bitmap bitmap, int backgroundColor) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int rowSize = (width + 31) / 32 * 4;
		int offset = 14 + 40 + 8;
		byte[] bmp = new byte[offset + rowSize * height];
		bmp[0] = 'B';
		bmp[1] = 'M';
		putInt(bmp, 2, bmp.length);
		putInt(bmp, 10, offset);
		putInt(bmp, 14, 40);
		putInt(bmp, 18, width);
		putInt(bmp, 22, height);
		bmp[26] = 1;
		bmp[28] = 1;
		putInt(bmp, 34, rowSize * height);
		putInt(bmp, 46, 2);
		putInt(bmp, 54, 0xFFFFFF);
		for (int y = 0; y < height; y++) {
			int row = offset + (height - 1 - y) * rowSize;
			for (int x = 0; x < width; x++) {
				if (bitmap.getPixel(x, y) != backgroundColor) {
					bmp[row + x / 8] |= 0x80 >> (x % 8);
				}
			}
		}
		return bmp;
	}

	/** null when the 1-bit image holds no ink; otherwise the image as Base64 text. */
	public String encryptSign(byte[] bmp) {
		int offset = (bmp[10] & 0xFF) | (bmp[11] & 0xFF) << 8;
		for (int i = offset; i < bmp.length; i++) {
			if (bmp[i] != 0) {
				return Base64.encodeToString(bmp, Base64.NO_WRAP);
			}
		}
		return null;
	}

	private boolean isRegistered(String dptId) {
		if (dptId == null || !terminals.containsKey(dptId)) {
			errorMessage = "등록되지 않은 단말기입니다. 단말기 인증을 먼저 해 주십시오.";
			return false;
		}
		return true;
	}

	private Hashtable<String, String> checkCancel(String originalAuthNum, String originalDate, String number) {
		String[] approval = approvals.get(originalAuthNum);
		if (approval == null || !approval[1].equals(originalDate)) {
			return refuse("원거래 없음", "원거래를 찾을 수 없습니다.");
		}
		if (approval[2].equals("cancelled")) {
			return refuse("취소된 거래", "이미 취소된 거래입니다.");
		}
		if (!approval[0].equals(number)) {
			return refuse("원거래 불일치", "원거래의 카드번호나 식별번호와 다릅니다.");
		}
		approval[2] = "cancelled";
		return null;
	}

	private Hashtable<String, String> approveCard(String classification, String dptId, String card) {
		Hashtable<String, String> answer = approve(card);
		char first = card.charAt(0);
		String[] names = first == '3' ? new String[] { "AMEX", "아멕스카드" }
				: first == '4' ? new String[] { "VISA", "비자카드" }
				: first == '5' ? new String[] { "MASTER", "마스터카드" }
				: new String[] { "LOCAL", "국내카드" };
		answer.put("Classification", classification);
		answer.put("CardName", names[0]);
		answer.put("CompName", names[1]);
		answer.put("Code1", "0" + first);
		answer.put("Code2", "0" + first);
		answer.put("FranchiseID", terminals.get(dptId)[2]);
		answer.put("Message2", "승인번호 " + answer.get("AuthNum"));
		return answer;
	}

	private Hashtable<String, String> approveCash(String dptId, String idNumber, String type) {
		if (!isRegistered(dptId)) {
			return null;
		}
		if (!(type.equals("00") || type.equals("01")) || !idNumber.matches("[0-9]{10,18}")) {
			return refuse("식별번호 오류", "휴대폰번호나 카드번호를 확인해 주십시오.");
		}
		Hashtable<String, String> answer = approve(idNumber);
		answer.put("Notice2", type.equals("00") ? "소득공제용" : "지출증빙용");
		return answer;
	}

	private Hashtable<String, String> approve(String number) {
		lastAuthNum = (lastAuthNum + 1) % 100000000L;
		String authNum = String.format("%08d", lastAuthNum);
		String authDate = new SimpleDateFormat("yyMMddHHmmss").format(new Date());
		approvals.put(authNum, new String[] { number, authDate.substring(0, 6), "" });
		Hashtable<String, String> answer = new Hashtable<String, String>();
		answer.put("Status", "O");
		answer.put("AuthNum", authNum);
		answer.put("Authdate", authDate);
		answer.put("Message1", "정상승인");
		return answer;
	}

	private static Hashtable<String, String> refuse(String message1, String message2) {
		Hashtable<String, String> answer = new Hashtable<String, String>();
		answer.put("Status", "X");
		answer.put("Message1", message1);
		answer.put("Message2", message2);
		return answer;
	}

	private static String cardNumber(String track) {
		return track.indexOf("=") < 0 ? track : track.substring(0, track.indexOf("="));
	}

	private static boolean luhn(String number) {
		if (!number.matches("[0-9]{13,19}")) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < number.length(); i++) {
			int digit = number.charAt(number.length() - 1 - i) - '0';
			if (i % 2 == 1) {
				digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
			}
			sum += digit;
		}
		return sum % 10 == 0;
	}

	private static void putInt(byte[] b, int at, int value) {
		b[at] = (byte) value;
		b[at + 1] = (byte) (value >> 8);
		b[at + 2] = (byte) (value >> 16);
		b[at + 3] = (byte) (value >> 24);
	}
}
