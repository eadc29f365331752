/*
 * Holds the import options: the PRAXIS or MVZ mode (PRAXIS by default), an onlyMetadata flag, and
 * the path of a Betriebsstätten mapping file that is read into a map on first use.
 */
package com.bellano.kvdt.importer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AbrechnungImporterSettings {
    public enum Mode {
        PRAXIS,
        MVZ
    }

    private Mode mode = Mode.PRAXIS;
    private boolean onlyMetadata = false;
    private String betriebsstaettenMappingPath;

    private Map<String, String> betriebsstaettenMapping;

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public boolean isOnlyMetadata() {
        return onlyMetadata;
    }

    public void setOnlyMetadata(boolean onlyMetadata) {
        this.onlyMetadata = onlyMetadata;
    }

    public String getBetriebsstaettenMappingPath() {
        return betriebsstaettenMappingPath;
    }

    public void setBetriebsstaettenMappingPath(String betriebsstaettenMappingPath) {
        this.betriebsstaettenMappingPath = betriebsstaettenMappingPath;
    }

    /**
     * Read once and cached, so changing the path after the first call does not reload it. A
     * missing or empty path gives an empty map. Each 19-character line is two nine-character BSNRs
     * around a separator, and both map to the first: "111111111-222222222" maps both numbers to
     * 111111111. Lines of any other length are skipped. On an IOException the stack trace is
     * printed and the map stays empty.
     */
    public Map<String, String> getBetriebsstaettenMapping() {
        if (betriebsstaettenMapping == null) {
            betriebsstaettenMapping = new HashMap<>();
            if (betriebsstaettenMappingPath == null || betriebsstaettenMappingPath.isEmpty())
                return betriebsstaettenMapping;

            try {
                List<String> lines = Files.readAllLines(Paths.get(betriebsstaettenMappingPath));
                for (String line : lines) {
                    // form 000000000-999999999
                    if (line.length() == 19) {
                        String bsnr1 = line.substring(0, 9);
                        String bsnr2 = line.substring(10);
                        betriebsstaettenMapping.put(bsnr1, bsnr1);
                        betriebsstaettenMapping.put(bsnr2, bsnr1);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return betriebsstaettenMapping;
    }
}
