package com.obbetra.signaturevalidation;

import com.obbetra.crypto.HashAlgorithm;

import java.time.OffsetDateTime;
import java.util.EnumSet;

/**
 * A time-stamp token (TSP).
 */
public class TimeStampContent extends SignatureContent {
	protected TimeStampContent(long handle) {
		super(handle);
	}

	public static TimeStampContent createDynamicObject(long handle) {
		return new TimeStampContent(handle);
	}

	/**
	 * Returns the (estimated) creation/validation time of the time-stamp (UTC).
	 */
	public OffsetDateTime getValidationTime() {
		// A null result is ambiguous, so only a nonzero last error code turns it into an
		// exception. With code 0 the null is returned to the caller.
		OffsetDateTime retValue = this.getValidationTimeNative(this.getHandle());
		if (retValue == null) {
			switch (getLastErrorCode()) {
			case 0:
				break;
			default:
				throwLastRuntimeException();
				break;
			}
		}
		return retValue;
	}

	private native OffsetDateTime getValidationTimeNative(long handle);

	/**
	 * Returns the source(s) of the creation/validation time of the time-stamp.
	 */
	public EnumSet<TimeSource> getValidationTimeSource() {
		int retValue = this.getValidationTimeSourceNative(this.getHandle());
		// Zero is both an empty flag set and the failure marker, so the last error code decides.
		// With code 0 an empty EnumSet is returned.
		if (retValue == 0) {
			switch (getLastErrorCode()) {
			case 0:
				break;
			default:
				throwLastRuntimeException();
				break;
			}
		}
		return getEnumSet(retValue, TimeSource.class);
	}

	private native int getValidationTimeSourceNative(long handle);

	/**
	 * Returns the hash algorithm used for the hash of the data to stamp.
	 */
	public HashAlgorithm getHashAlgorithm() {
		int retValue = this.getHashAlgorithmNative(this.getHandle());
		// With error code 0, the value zero is passed to HashAlgorithm.fromValue unchanged rather
		// than treated as an error.
		if (retValue == 0) {
			switch (getLastErrorCode()) {
			case 0:
				break;
			default:
				throwLastRuntimeException();
				break;
			}
		}
		return HashAlgorithm.fromValue(retValue);
	}

	private native int getHashAlgorithmNative(long handle);

	/**
	 * Returns the time mentioned within the time-stamp token (UTC).
	 */
	public OffsetDateTime getDate() {
		OffsetDateTime retValue = this.getDateNative(this.getHandle());
		if (retValue == null) {
			switch (getLastErrorCode()) {
			case 0:
				break;
			default:
				throwLastRuntimeException();
				break;
			}
		}
		return retValue;
	}

	private native OffsetDateTime getDateNative(long handle);

	/**
	 * Returns the signing certificate used for the time-stamp.
	 * 
	 * Returns null if not set.
	 */
	public Certificate getSigningCertificate() {
		long retValue = this.getSigningCertificateNative(this.getHandle());
		// A zero handle with error code 0 means there is no signing certificate, and null is
		// returned instead of throwing.
		if (retValue == 0) {
			switch (getLastErrorCode()) {
			case 0:
				break;
			default:
				throwLastRuntimeException();
				break;
			}
			return null;
		} else {
			return Certificate.createDynamicObject(retValue);
		}
	}

	private native long getSigningCertificateNative(long handle);

	/**
	 * Returns the certificate chain used for the time-stamp.
	 * 
	 * Returns null if not set.
	 */
	public CertificateChain getCertificateChain() {
		long retValue = this.getCertificateChainNative(this.getHandle());
		// Same rule as for the signing certificate: a zero handle with error code 0 yields null.
		if (retValue == 0) {
			switch (getLastErrorCode()) {
			case 0:
				break;
			default:
				throwLastRuntimeException();
				break;
			}
			return null;
		} else {
			return CertificateChain.createDynamicObject(retValue);
		}
	}

	private native long getCertificateChainNative(long handle);
}
