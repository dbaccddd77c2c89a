/*
 * Command-line driver for PdfValidatorAPI. It opens the named file and validates it at reporting
 * level 1 when the second argument is "ua", and at level 0 otherwise. It then prints whether the
 * file passed, the compliance value with its text from compliance(), the error categories and each
 * report entry with its page. A failed open prints only the error code and exits with status 1.
 * The finally block destroys the validator object.
 */
package com.obbetra.pdfvalidator.examples;

import com.obbetra.pdfvalidator.PdfError;
import com.obbetra.pdfvalidator.PdfValidatorAPI;

/**
 * Example: validates the PDF given on the command line as PDF/A-2 (or, with "ua", as PDF/UA) and
 * prints the compliance, the categories of the errors and every error entry. An argument other
 * than "ua" is the password of an encrypted file.
 *
 * Usage: Validate file.pdf [ua] [password]
 */
public class Validate {

    public static void main(String[] args) {
        if (args.length < 1) {
            System.err.println("Usage: Validate file.pdf [ua] [password]");
            System.exit(2);
        }
        // A refused key only prints a notice, and validation still runs.
        if (!PdfValidatorAPI.setLicenseKey(""))
            System.out.println("No valid licence: running unlicensed.");
        PdfValidatorAPI validator = new PdfValidatorAPI();
        try {
            boolean ua = args.length > 1 && args[1].equals("ua");
            // With "ua" present the password is args[2], otherwise args[1]. When no password is
            // given, an empty string goes to open().
            String password = args.length > (ua ? 2 : 1) ? args[ua ? 2 : 1] : "";
            if (!validator.open(args[0], password, 0)) {
                System.err.println("Cannot open " + args[0] + ": error code " + validator.getErrorCode());
                System.exit(1);
            }
            validator.setReportingLevel(ua ? 1 : 0);
            boolean valid = validator.validate();
            // On failure the error code is shown next to the verdict.
            System.out.println("Valid:      " + valid + (valid ? "" : " (error code " + validator.getErrorCode() + ")"));
            System.out.println("Compliance: " + compliance(validator.getCompliance()));
            System.out.println("Categories: " + validator.getCategoryText(validator.getCategories()));
            // getNextError() returning null ends the walk over the report.
            for (PdfError error = validator.getFirstError(); error != null; error = validator.getNextError())
                System.out.println("Page " + error.getPageNo() + ", " + validator.getCategoryText(error.getCategory()) + ": "
                        + error.getMessage());
            validator.close();
        } finally {
            validator.destroyObject();
        }
    }

    /** The compliance value with its meaning. */
    private static String compliance(int value) {
        String[] meanings = { "undefined", "PDF/A-2a and PDF/UA", "PDF/A-2b and PDF/UA", "rejected: version",
                "rejected: fatal problems", "rejected: PDF/A-2a problems", "rejected: PDF/A-2b problems",
                "accepted for another combination" };
        String[] compliant = { "PDF/A-2a", "PDF/A-2b", "PDF/A-2u", "PDF/UA" };
        // Values 0 to 3 map onto compliant and -1 to -8 onto meanings at index -value - 1, so -1
        // gives "undefined". Other values show "?".
        return value + " (" + (value >= 0 && value < 4 ? compliant[value] : value < 0 && value >= -8 ? meanings[-value - 1] : "?") + ")";
    }
}
