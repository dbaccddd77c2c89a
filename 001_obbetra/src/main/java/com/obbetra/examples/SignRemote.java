/*
 * Chooses a remote signing service from the first argument and the argument count: exactly six
 * arguments starting with globalsigndss, or five or seven starting with swisscomsigsrv. Both paths
 * share one HttpClientHandler and open a service session, which is a Provider, together with the
 * document. Each builds a service-specific configuration with a time-stamp and passes it to Signer
 * as the common SignatureConfiguration. The signed bytes go to the output file and the last
 * signature field is printed. No exceptions are caught here, so every failure propagates out of
 * main.
 */
package com.obbetra.examples;

import com.obbetra.HttpClientHandler;
import com.obbetra.crypto.providers.Provider;
import com.obbetra.crypto.providers.swisscomsigsrv.StepUp;
import com.obbetra.pdf.Document;
import com.obbetra.pdf.SignedSignatureField;
import com.obbetra.sign.SignatureConfiguration;
import com.obbetra.sign.Signer;
import com.obbetra.sys.MemoryStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Example: signs a PDF through a remote signing service, with a time-stamp from the service.
 * <ul>
 * <li>globalsigndss: logs in with an API key and secret and signs with the account's static
 * identity;</li>
 * <li>swisscomsigsrv: signs with a static identity; given a distinguished name and a mobile number,
 * with an on-demand identity after step-up consent: it prints the consent URL and waits until it
 * has been opened.</li>
 * </ul>
 *
 * Usage: SignRemote globalsigndss service-url api-key api-secret input.pdf output.pdf
 *        SignRemote swisscomsigsrv service-url identity input.pdf output.pdf [distinguished-name msisdn]
 */
public class SignRemote {

    public static void main(String[] args) throws Exception {
        // globalsigndss needs exactly six arguments; any other count falls through to the
        // swisscomsigsrv check.
        boolean dss = args.length == 6 && args[0].equals("globalsigndss");
        // For example, "swisscomsigsrv url id in.pdf out.pdf" has five arguments and passes, while
        // six arguments print the usage and exit with status 2.
        if (!dss && !(args.length > 0 && args[0].equals("swisscomsigsrv") && (args.length == 5 || args.length == 7))) {
            System.err.println("Usage: SignRemote globalsigndss service-url api-key api-secret input.pdf output.pdf");
            System.err.println("       SignRemote swisscomsigsrv service-url identity input.pdf output.pdf [distinguished-name msisdn]");
            System.exit(2);
        }
        // File positions differ by one because the globalsigndss form takes two credentials
        // (api-key and api-secret) where the other form takes one identity.
        String input = dss ? args[4] : args[3];
        String output = dss ? args[5] : args[4];
        MemoryStream in;
        try (InputStream file = new FileInputStream(input)) {
            in = new MemoryStream(file);
        }
        URI url = URI.create(args[1]);
        HttpClientHandler http = new HttpClientHandler();
        // The session class is chosen by dss, so the casts in the branches below always match the
        // object created here.
        try (Provider session = dss ? new com.obbetra.crypto.providers.globalsigndss.Session(url, args[2], args[3], http)
                : new com.obbetra.crypto.providers.swisscomsigsrv.Session(url, http); Document document = Document.open(in)) {
            SignatureConfiguration signature;
            if (dss) {
                var configuration = ((com.obbetra.crypto.providers.globalsigndss.Session) session).createSignatureForStaticIdentity();
                configuration.setAddTimestamp(true);
                signature = configuration;
            } else {
                var swisscom = (com.obbetra.crypto.providers.swisscomsigsrv.Session) session;
                com.obbetra.crypto.providers.swisscomsigsrv.SignatureConfiguration configuration;
                // Seven arguments add a distinguished name in args[5] and a mobile number in
                // args[6] for an on-demand identity; five arguments sign with a static identity.
                if (args.length == 7) {
                    // The step-up message names the input file, and the listener only prints the
                    // consent URL it receives.
                    StepUp stepUp = new StepUp(args[6], "Sign " + input + "?", "en");
                    stepUp.addConsentRequiredListener(e -> System.out.println("Open this URL to give your consent: " + e.getUrl()));
                    configuration = swisscom.createSignatureForOnDemandIdentity(args[2], args[5], stepUp);
                } else {
                    configuration = swisscom.createSignatureForStaticIdentity(args[2], "Stand-in user");
                }
                // The time-stamp is requested on the service-specific configuration in both
                // branches, before it is assigned to the common type.
                configuration.setAddTimestamp(true);
                signature = configuration;
            }
            MemoryStream out = new MemoryStream();
            try (Document signed = new Signer().sign(document, signature, out)) {
                Files.write(Path.of(output), out.toByteArray());
                // The last field is taken as the new signature, and the cast assumes it is signed.
                SignedSignatureField field = (SignedSignatureField) signed.getSignatureFields().get(signed.getSignatureFields().size() - 1);
                System.out.println("Signed " + output + ": field " + field.getFieldName() + ", signed by " + field.getName()
                        + " on " + field.getDate());
            }
        }
    }
}
