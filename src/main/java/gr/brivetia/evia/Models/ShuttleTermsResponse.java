package gr.brivetia.evia.Models;

/**
 * The shuttle's terms, in English and in Greek.
 */
public class ShuttleTermsResponse {

    private String terms;
    private String termsEl;

    public String getTerms() {
        return terms;
    }

    public String getTermsEl() {
        return termsEl;
    }
}
