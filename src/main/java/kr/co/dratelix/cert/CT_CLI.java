/*
 * Runs one CertManager operation from the command line and prints its result. The first argument
 * picks the operation, and the remaining arguments are passed through in order. Each operation
 * accepts two names: one with the "lf_CT_CLI__" prefix and one without. Any exception, including
 * one from missing arguments, is caught, and its message is printed in place of a result.
 */
package kr.co.dratelix.cert;

import kr.co.dratelix.CertManager;

public class CT_CLI
{
	private static final String appName = "CtCli";
	private static final String moduleName = "EXAMPLE ENC MODULE";
	private static final String version = "1.0.10";
	private static final String copyright = "Copyright (c) 2013 - 2013  Example Corp.  All Rights Reserved.";
	
	
	/**
	 * 첫 번째 인자로 지정한 기능을 실행하고 결과를 출력한다.
	 * 인자가 없거나 알 수 없는 기능이면 사용법을 출력한다.
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		String arg = "";
		if(args.length == 0 ){
			showInfo();
			return;
		}
		else {
			arg = args[0];
		}
		
		String res = "";
		CertManager cert = new CertManager();
		try {
			// A string switch like this one needs Java 7 or later; an unknown name falls to
			// default and prints usage instead of a result.
			switch(arg){
			case "lf_CT_CLI__make_hash_data":
			case "make_hash_data":
				// args[1] is the 16-character key followed by the IV, and args[2] is the data; the
				// output is uppercase hex.
				res = CertManager.makeHashData(args[1], args[2]);
				break;
			case "lf_CT_CLI__check_valid_hash":
			case "check_valid_hash":
				// This prints the literal text "true" or "false".
				res = String.valueOf(CertManager.checkValidHash(args[1], args[2], args[3]));
				break;
			case "lf_CT_CLI__decrypt_enc_cert":
			case "decrypt_enc_cert":
				// CertManager does not use args[2] or args[3] in the decryption itself, but they
				// must still be present.
				res = cert.decryptEncCert(args[1], args[2], args[3], args[4]);
				break;
			case "lf_CT_CLI__get_kcp_lib_ver":
			case "get_kcp_lib_ver":
				res = CertManager.getLibVer()+"_EXEC";
				break;
			case "lf_CT_CLI__get_kcp_expr_date":
			case "get_kcp_expr_date":
				// The current time plus 60 minutes, in yyyyMMddHHmmss form; for example, 23:30
				// becomes 00:30 of the next day.
				res = cert.getExprDate();
				break;
				
			default:
				showInfo();
				return;
				
			}
		} catch (Exception e) {
			// getMessage can be null, and println then prints "null".
			res = e.getMessage();
		}
		
		System.out.println(res);
		
	}
	
	
	/**
	 * The usage text shows only the prefixed names, even though main also accepts the short ones.
	 */
	private static void showInfo(){
		StringBuffer sb = new StringBuffer();
		sb.append("================================================================================\n");
		sb.append(String.format("%s - %s ver %s \n", appName, moduleName, version));
		sb.append("--------------------------------------------------------------------------------\n");
		
		sb.append(String.format(" ▷ %s \n", "Hash 데이터 생성"))
			.append(String.format("  → %s \n", "lf_CT_CLI__make_hash_data"))
			.append(String.format("  → %s \n", "HASH_KEY"))
			.append(String.format("  → %s \n\n", "대상 데이터"));
		
		sb.append(String.format(" ▷ %s \n", "암호화 데이터 복호화"))
			.append(String.format("  → %s \n", "lf_CT_CLI__decrypt_enc_cert"))
			.append(String.format("  → %s \n", "HASH_KEY"))
			.append(String.format("  → %s \n", "업체코드"))
			.append(String.format("  → %s \n", "인증번호"))
			.append(String.format("  → %s \n\n", "암호화 데이터"));
		
		sb.append(String.format(" ▷ %s \n", "Hash 데이터 검증"))
			.append(String.format("  → %s \n", "lf_CT_CLI__check_valid_hash"))
			.append(String.format("  → %s \n", "HASH_KEY"))
			.append(String.format("  → %s \n", "Hash 데이터"))
			.append(String.format("  → %s \n\n", "비교 데이터"));
		
		
		sb.append(String.format(" ▷ %s \n", "라이브러리 버전정보 획득"))
			.append(String.format("  → %s \n\n", "lf_CT_CLI__get_kcp_lib_ver"));
		
		sb.append(String.format(" ▷ %s \n", "유효시간 생성"))
			.append(String.format("  → %s \n\n", "lf_CT_CLI__get_kcp_expr_date"));
		
		sb.append("--------------------------------------------------------------------------------\n");
		sb.append(copyright+"\n");
		sb.append("================================================================================\n");
		
		System.out.println(sb.toString());
	}
	
}
