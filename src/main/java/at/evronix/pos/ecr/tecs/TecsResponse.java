/*
 * Parses one fixed-width terminal reply string into Response fields by moving an offset cursor.
 * Each field is read with substring(offset, offset+=n). Java evaluates the first argument before
 * the increment, so each field begins where the previous one ended. Some fields, such as ECR data,
 * receipt header, footer and bonus points, hold ";"-separated entries, which are scanned by
 * prefix. TecsECR.getResponse builds one of these and then fills in request-side values through
 * the protected setters overridden at the end.
 */
package at.evronix.pos.ecr.tecs;

import at.evronix.pos.ecr.Response;
import at.evronix.pos.ecr.TransactionType;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class TecsResponse extends Response {
	private String messageType;
	
	public TecsResponse(String resp) {
		String s = null;
		String[] as = null;

		log.debug("Parsing TecsClient response");

        try {
        	int offset = 0;
			// offset+=4 skips the four-digit length prefix that TecsECR.generate puts in front.
			// The id therefore spans characters 4 to 24, and offset is 24 afterwards.
			s = resp.substring(offset+=4, offset+=20);
			setTransactionId(s);
			log.debug("TransactionId {" + getTransactionId() + "}");

			s = resp.substring(offset, offset+=4);
			setMessageType(s);
			log.debug("MessageType {" + getMessageType() + "}");

			// A bad date only prints a stack trace and leaves the date unset. The offset has
			// already moved, so parsing continues.
			try {
				s = resp.substring(offset, offset+=14);
				setTransactionDate(new SimpleDateFormat("yyyyMMddHHmmss").parse(s));
				log.debug("TransactionDate {" + getTransactionDate() + "}");
			} catch (ParseException e1) {
				e1.printStackTrace();
			}

			s = resp.substring(offset, offset+=9).trim();
			if(!"".equals(s))
				setAuthCode(s);
			log.debug("AuthCode {" + getAuthCode() + "}");
			
			s = resp.substring(offset, offset+=4);
			
			// Response code 
			if("0000".equals(s) || "8018".equals(s) || "8019".equals(s) || "8020".equals(s))
				setOk(true);
			setResponseCode(s);
			log.debug("ResponseCode {" + getResponseCode() + "}");
			
			s = resp.substring(offset, offset+=80).trim();
			setResponseText(s);
			log.debug("ResponseText {" + getResponseText() + "}");

			s = resp.substring(offset, offset+=2).trim();

			TransactionType transactionType = TransactionType.UNKNOWN;
			// Only "L" maps to PURCHASE; every other value gives UNKNOWN.
			if (s.equals("L")) transactionType = TransactionType.PURCHASE;
			setTransactionType(transactionType);
			log.debug("TransactionType {" + getTransactionType() + " " + s + "}");

			// Expects PAN_MMYY or PAN_YYMM with a four-character second part, swapped into the
			// expiry. For example, "4111111111111111_2512" gives expiry "12/25" and card number
			// "XXXXXXXXXXXX1111". The mask pads the last four digits to 16 characters and turns
			// the spaces into X. Without "_" none of these are set.
			s = resp.substring(offset, offset+=40).trim();
			as = s.split("_");
			if (as.length > 1) {
				if (as[1].length() == 4) {
					setExpiry(as[1].substring(2) + "/" + as[1].substring(0, 2));
					log.debug("Expire {" + getExpiry() + "}");
				}
			
				setPAN(as[0]);
				log.debug("PAN {" + getPAN() + "}");
	
				String maskedPan = String.format("%1$16s", as[0].substring(as[0].length() - 4)).replace(" ", "X");
				setCardNumber(maskedPan);
				log.debug("Card {" + getCardNumber() + "}");
			}

			s = resp.substring(offset, offset+=40).trim();
			as = s.split(";");
			if (as.length > 0) {
				setAcquirer(as[0]);
			}
			log.debug("Acquirer {" + getAcquirer() + "}");

			if (as.length > 1) {
				setBrand(as[1]);
			}	
			log.debug("Brand {" + getBrand() + "}");

			s = resp.substring(offset, offset+=15).trim();
			setVu(s.intern());
			log.debug("VU {" + getVu() + "}");

			s = resp.substring(offset, offset+=12).trim();
			setOperator(s);
			log.debug("Operator {" + getOperator() + "}");

			s = resp.substring(offset, offset+=9).trim();
			setSerialNo(s);
			log.debug("Serial {" + getSerialNo() + "}");
	
			offset += 20;
			s = resp.substring(offset, offset+=6);
			setStan(s);
			log.debug("STAN {" + getStan() + "}");
	
			offset += 6;
			s = resp.substring(offset, offset+=3).trim();
			setServiceCode(s);
			log.debug("ServiceCode {" + getServiceCode() + "}");

			s = resp.substring(offset, offset+=250).trim();
			//we need to do that since its possible tid is virtual (and tid from config and tid from response differ...)
			log.debug("ECRData {" + s + "}");
			String ecrData = s;
			as = s.split(";");
			// Each entry is tried on its own, and a malformed one is only logged. For example,
			// "EOD=TOTAL:12:12345" gives a count of 12 and an amount of 123.45.
			for (String part : as) {
				if (part.toUpperCase().startsWith("EOD=TOTAL")) {
					String [] asPart = part.split(":");
					try {
						setTransactionCount(Integer.parseInt(asPart[1]));
						setAmount(bcdAmountToDouble(asPart[2]));
					} catch (Exception e) {
						log.debug("Can't parse EOD tx count or eod amount! " + e);
					}										
				}
				if (part.toUpperCase().startsWith("TID")) {
					try {
						//The leading zero is normally stripped off...
						setHardwareTerminal(part.split("=")[1].replaceFirst("^0+(?!$)", ""));
					} catch (Exception e) {
						log.debug("Can't parse TID " + e);
					}										
				}
				if (part.toUpperCase().startsWith("HOST")) {
					try {
						setHost(part.split("=")[1]);
					} catch (Exception e) {
						log.debug("Can't parse HOST " + e);
					}										
				}
				if (part.toUpperCase().startsWith("MEDIA")) {
					try {
						setNetworkMedia(part.split("=")[1]);
					} catch (Exception e) {
						log.debug("Can't parse MEDIA " + e);
					}										
				}
				if (part.toUpperCase().startsWith("NAT")) {
					try {
						setSwVersion(part.split("=")[1]);
					} catch (Exception e) {
						log.debug("Can't parse NAT " + e);
					}										
				}
				if (part.toUpperCase().startsWith("PKG")) {
					try {
						setPackageVersion(part.split("=")[1]);
					} catch (Exception e) {
						log.debug("Can't parse PKG " + e);
					}										
				}
			}

			// ELV: card number is built from bank code and account number
			if ((getBrand() != "") && getBrand().toUpperCase().equals("ELV") && (ecrData != "")
					&& ecrData.toUpperCase().contains("BLZ") && ecrData.toUpperCase().contains("KTO")) {
				String blz = "";				
				String acc = "";
				// For ELV the masked card number is replaced by bank code, "D" and account. For
				// example, "BLZ=12345;KTO=678" gives "12345D678". The value is whatever follows
				// the first '=' in any entry that contains the key.
				String[] ecrDataArray = ecrData.split(";");
				for (String entry : ecrDataArray) {
					if (entry.toUpperCase().contains("BLZ")) {
						blz = entry.substring(entry.indexOf('=') + 1);
					}
					if (entry.toUpperCase().contains("KTO")) {
						acc = entry.substring(entry.indexOf('=') + 1);
					}
				}
				setCardNumber(String.format("%1$sD%2$s", blz, acc));
			}
			
			// The exchange rate, amounts and merchant fields are only logged, but the reads still
			// advance the offset.
			s = resp.substring(offset, offset+=20).trim();
			log.debug("ExchangeRate {" + s + "}");
	
			s = resp.substring(offset, offset+=20).trim();
			log.debug("TransactionAmount {" + s + "}");
	
			s = resp.substring(offset, offset+=20).trim();
			log.debug("BalanceAmount {" + s + "}");
	
			s = resp.substring(offset, offset+=25).trim();
			log.debug("MerchantName {" + s + "}");

			s = resp.substring(offset, offset+=50).trim();
			log.debug("MerchantAddress {" + s + "}");

			s = resp.substring(offset, offset+=100).trim();
			log.debug("ReceiptHeader {" + s + "}");
			as = s.split(";");
			// else-if means only the first matching prefix applies to each entry.
			for (String part : as) {
				if (part.toUpperCase().startsWith("IP")) {
					try {
						setTerminalIpAddress(part.split("=")[1]);
					} catch (Exception e) {
						log.debug("Can't parse IP " + e);
					}										
				} else if (part.toUpperCase().startsWith("SM")) {
					try {
						setTerminalSubnetMask(part.split("=")[1]);
					} catch (Exception e) {
						log.debug("Can't parse SM " + e);
					}										
				} else if (part.toUpperCase().startsWith("GW")) {
					try {
						setTerminalGateway(part.split("=")[1]);
					} catch (Exception e) {
						log.debug("Can't parse GW " + e);
					}										
				} else if (part.toUpperCase().startsWith("MAC")) {
					try {
						setMacAddress(part.split("=")[1]);
					} catch (Exception e) {
						log.debug("Can't parse MAC " + e);
					}										
				}
			}
	
			s = resp.substring(offset, offset+=100).trim();
			log.debug("ReceiptFooter {" + s + "}");

	        as = s.split(";");
	        // The defaults are reset before the scan, and later footer entries override earlier
	        // ones. "PIN;SIGNATURE" ends with CVM SIGNATURE, and CTLS always clears signature.
	        // substring(4) skips "AID" plus one separator character.
	        setContactless(false);
	        setSignature(false);
	        setCVM("NO CVM");
			for (String part : as) {
	        	if (part.toUpperCase().startsWith("AID")) {
	        		String aid = part.substring(4).trim();
	        		setApplicationIdentifier(aid);
	        	}
	        	if (part.toUpperCase().startsWith("AC:")) {
	        		String ac = part.substring(3).trim();
	        		setActionCode(ac);
	        	}
	        	if (part.toUpperCase().startsWith("PIN")) {
	        		setSignature(false);
	        		setCVM("PIN");
	        	}
	        	if (part.toUpperCase().startsWith("SIGNATURE")) {
	        		setSignature(true);
	        		setCVM("SIGNATURE");
	        	}
	        	if (part.toUpperCase().startsWith("NO CVM")) {
	        		setSignature(false);
	        		setCVM("NO CVM");
	        	}
	        	if (part.toUpperCase().startsWith("CTLS")) {
	        		setContactless(true);
	        		setSignature(false);
	        		if (getCVM().toUpperCase()=="SIGNATURE") { 
	        			setCVM("NO CVM");
	        		}
	        	}
	        }
			// Contactless is also set when CTLS appears anywhere in the ECR data, not just at an
			// entry start.
			if (ecrData!= "") {
				if (ecrData.toUpperCase().contains("CTLS")) {
					setContactless(true);
	        		setSignature(false);
				}				
			}
	        
			log.debug("CTLS {" + isContactless() + "}");
			log.debug("SIGNATURE {" + isSignature() + "}");
			log.debug("CVM {" + getCVM() + "}");

			s = resp.substring(offset, offset+=100).trim();
			log.debug("BonusPoints {" + s + "}");
			as = s.split(";");
			for (String part : as) {
				if (part.toUpperCase().startsWith("SN")) {
					try {
						as = part.split("=");
						
						try{
							setSerialNo(as[1]);
						} catch (Exception e) {
							log.debug("Can't parse SN " + e);
						}																
					} catch (Exception e) {
						log.debug("Can't parse SN " + e);
					}										
				}	
			}
			
			// A reply shorter than the full layout throws at whichever read runs past its end. The
			// fields parsed before that point stay set.
			s = resp.substring(offset, offset+=20).trim();
			log.debug("ExchangeFee {" + s + "}");
        }
		catch (Exception ex) {
			log.error(ex.getMessage() + " " + ex);
			if (getResponseCode().isEmpty() == true) {
				setResponseCode("9999");
				setResponseText("Error during parse response message");
			}
		}
	}
	/**
	 * Puts a decimal point before the last two digits, so "12345" becomes 123.45. Fewer than two
	 * characters throws, which the EOD caller catches and logs.
	 */
	private static Double bcdAmountToDouble(String bcdAmount) {
        StringBuilder ds = new StringBuilder(bcdAmount);
        ds.insert(ds.length() - 2, '.');
        return Double.parseDouble(ds.toString());
	}

	/**
	 * Response is in another package, so its protected setters are reachable from TecsECR only
	 * through these same-package overrides.
	 */
	@Override
	protected void setClientId(String clientId) {
		super.setClientId(clientId);
	}

	@Override
	protected void setAmount(double amount) {
		super.setAmount(amount);
	}

	@Override
	protected void setReference(long reference) {
		super.setReference(reference);
	}

	@Override
	protected void setTerminal(String terminal) {
		super.setTerminal(terminal);
	}

	@Override
	protected void setCurrency(String currency) {
		super.setCurrency(currency);
	}

	protected String getMessageType() {
		return messageType;
	}

	private void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	@Override
	public void setLanguage(String language) {
		super.setLanguage(language);
	}

	@Override
	protected void setTransactionType(TransactionType tt) {
		super.setTransactionType(tt);
	}

	@Override
	protected boolean isDiagnosisReturnsDifferentTID() {
		return super.isDiagnosisReturnsDifferentTID();
	}
	
	@Override
	protected void setDiagnosisReturnsDifferentTID(boolean diagnosisReturnsDifferentTID) {
		super.setDiagnosisReturnsDifferentTID(diagnosisReturnsDifferentTID);
	}
	
	/**
	 * Returns the value taken from the TID entry of the ECR data, or whatever Response holds if
	 * none was parsed.
	 */
	@Override
	protected String getHardwareTerminalID() {
		return getHardwareTerminal();
	}
}
