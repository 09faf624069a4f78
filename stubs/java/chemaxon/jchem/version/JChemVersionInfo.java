package chemaxon.jchem.version;

/** Stand-in for the host's table version information. */
public final class JChemVersionInfo {

    private JChemVersionInfo() {
    }

    public static int getJChemTableVersion() {
        return 10;
    }
}
