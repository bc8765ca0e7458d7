/*
 * Reads the whole file as ISO-8859-1 lines, scans the header for the spectrum count, then flattens
 * every line after "[spectra]" into one token list so that records may span lines. Tokens are then
 * consumed seven header fields plus two per point at a time, one scan per record, until the tokens
 * run out or the task is canceled.
 */
package com.solleren.clusterfinder.modules.rawdatamethods.rawdataimport.fileformats;

import com.solleren.clusterfinder.data.AcquisitionMethod;
import com.solleren.clusterfinder.data.Polarity;
import com.solleren.clusterfinder.project.impl.RawDataFileImpl;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads spectra exported from Agilent MassHunter as CSV. Header lines "key,value..." come first
 * ("number of spectra" gives the count); after a line "[spectra]" each spectrum is the
 * comma-separated record "rt (min), MS level, -, -, polarity (+/-), -, number of points,
 * m/z 1, intensity 1, m/z 2, intensity 2, ...". Records may wrap over several lines. Scans are
 * numbered from 1 in file order.
 */
public class AgilentCsvReadTask extends RawDataFileReadTask {

    public AgilentCsvReadTask(File file, RawDataFileImpl newFile, AcquisitionMethod method, boolean importNew) {
        super(file, newFile, method, importNew);
    }

    @Override
    protected void readFile() throws Exception {
        List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.ISO_8859_1);
        int line = 0;
        // The header loop also stops at end of file, which is then reported as a missing section.
        while (line < lines.size() && !lines.get(line).trim().equalsIgnoreCase("[spectra]")) {
            String[] fields = lines.get(line++).split(",");
            // fields[0] always exists because split returns at least one element; a count that is
            // not a number throws NumberFormatException.
            if (fields[0].trim().equalsIgnoreCase("number of spectra") && fields.length > 1)
                totalScans = Integer.parseInt(fields[1].trim());
        }
        if (line == lines.size())
            throw new IOException("No [spectra] section");
        ArrayList<String> tokens = new ArrayList<String>();
        for (String text : lines.subList(line + 1, lines.size())) {
            if (text.trim().isEmpty())
                continue;
            String[] fields = text.split(",", -1);
            // The limit -1 keeps empty fields, and only a final empty field left by a trailing
            // comma is dropped, so "1,2," yields two tokens while empty fields inside a line keep
            // their positions.
            int n = fields[fields.length - 1].trim().isEmpty() ? fields.length - 1 : fields.length;
            for (int i = 0; i < n; i++)
                tokens.add(fields[i].trim());
        }
        int t = 0;
        while (t < tokens.size() && !isCanceled()) {
            // Seven header tokens must be present before the point count can be read.
            if (t + 7 > tokens.size())
                throw new IOException("Incomplete spectrum record " + (parsedScans + 1));
            double rt = Double.parseDouble(tokens.get(t));
            int msLevel = Integer.parseInt(tokens.get(t + 1));
            String sign = tokens.get(t + 4);
            // Any sign other than "+" or "-" gives Neutral.
            Polarity polarity = sign.equals("+") ? Polarity.Positive : sign.equals("-") ? Polarity.Negative : Polarity.Neutral;
            int points = Integer.parseInt(tokens.get(t + 6));
            t += 7;
            // A record with 3 points needs 6 more tokens after its seven header tokens.
            if (t + 2 * points > tokens.size())
                throw new IOException("Incomplete spectrum record " + (parsedScans + 1));
            double[] mz = new double[points], intensity = new double[points];
            for (int i = 0; i < points; i++) {
                mz[i] = Double.parseDouble(tokens.get(t++));
                intensity[i] = Double.parseDouble(tokens.get(t++));
            }
            addScan(parsedScans + 1, msLevel, rt, polarity, -1, 0, 0, mz, intensity, null);
        }
    }

}
