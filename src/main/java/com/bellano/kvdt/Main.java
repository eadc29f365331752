/*
 * Parses the command line into importer settings, optimizer settings and a list of input files,
 * then feeds every readable file and, with --pvs, a practice system's database into one
 * AbrechnungImporter. The con files it collected are turned into KVDT tables and written as CSV
 * under the output prefix. When the importer also yields merged KVDTData, the PatientOptimizer
 * runs over it and streams its actions into a second CSV export. run returns 0 on success and 2
 * when there is nothing to read, and main turns argument, I/O and import errors into status 1.
 */
package com.bellano.kvdt;

import com.bellano.kvdt.exporter.ActionTableExport;
import com.bellano.kvdt.exporter.CsvExport;
import com.bellano.kvdt.exporter.KvdtTableExport;
import com.bellano.kvdt.importer.AbrechnungImportException;
import com.bellano.kvdt.importer.AbrechnungImporter;
import com.bellano.kvdt.importer.AbrechnungImporterSettings;
import com.bellano.kvdt.importer.KVDTData;
import com.bellano.kvdt.model.ConMetadata;
import com.bellano.kvdt.model.PvsType;
import com.bellano.kvdt.model.RunType;
import com.bellano.kvdt.optimizer.PatientOptimizer;
import com.bellano.kvdt.optimizer.PatientOptimizerSettings;
import com.bellano.kvdt.optimizer.RuleCategory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.Collectors;

/**
 * Start: imports the given billing files and folders and/or a practice system's database and writes
 * the KVDT tables and the optimizer's actions (PREFIX-Aktion.csv) as CSV next to the output prefix.
 */
public class Main {

	/**
	 * Printed alone when there is no input, and appended to the message for an unknown option.
	 */
	private static final String USAGE = String.join(System.lineSeparator(),
			"Usage: java -jar kvdt.jar [options] [FILE|FOLDER...]",
			"  --output PREFIX        writes PREFIX-<table>.csv (default: kvdt)",
			"  --mode PRAXIS|MVZ      MVZ keeps the same patient at two BSNRs apart (default: PRAXIS)",
			"  --only-metadata        reads each file's header only",
			"  --categories A,B       runs only the rules of these RuleCategory names (default: all)",
			"  --show-potential       keeps POTENTIAL actions",
			"  --run-type SINGLE|MULTI|ALL",
			"                         SINGLE skips the rules marked to skip in single mode (default: ALL)",
			"  --bsnr-mapping FILE    lines of the form 000000000-999999999",
			"  --pvs TOMEDO --url JDBC-URL [--user USER] [--password PASSWORD]",
			"                         reads the practice system's database instead of or beside files");

	/**
	 * Enum valueOf failures for --mode, --run-type, --pvs or --categories are
	 * IllegalArgumentExceptions, so they also end here with only their message and status 1.
	 */
	public static void main(String[] args) {
		try {
			System.exit(run(args));
		} catch (AbrechnungImportException | IOException | IllegalArgumentException e) {
			System.err.println(e.getMessage());
			System.exit(1);
		}
	}

	/**
	 * Returns the status instead of exiting; errors leave as exceptions.
	 */
	public static int run(String[] args) throws AbrechnungImportException, IOException {
		// The model's days are read and written in Europe/Berlin (@JsonFormat), so the program runs in that zone.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
		AbrechnungImporterSettings settings = new AbrechnungImporterSettings();
		PatientOptimizerSettings optimizerSettings = new PatientOptimizerSettings();
		String output = "kvdt";
		List<File> files = new ArrayList<>();
		PvsType pvs = null;
		String url = "", user = null, password = null;
		// Options that take a value advance i through value(args, ++i), so the value is consumed
		// and never read as a path: "--output out a.con" sets the prefix "out" and adds a.con. A
		// repeated option keeps its last value.
		for (int i = 0; i < args.length; i++) {
			switch (args[i]) {
			case "--output" -> output = value(args, ++i);
			case "--mode" -> settings.setMode(AbrechnungImporterSettings.Mode.valueOf(value(args, ++i)));
			case "--only-metadata" -> settings.setOnlyMetadata(true);
			case "--bsnr-mapping" -> settings.setBetriebsstaettenMappingPath(value(args, ++i));
			// Names are split at commas and must match RuleCategory constants exactly; the set
			// drops duplicates.
			case "--categories" -> optimizerSettings.setEnabledCategories(Arrays.stream(value(args, ++i).split(","))
					.map(RuleCategory::valueOf).collect(Collectors.toSet()));
			case "--show-potential" -> optimizerSettings.setShowPotential(true);
			case "--run-type" -> optimizerSettings.setRunType(RunType.valueOf(value(args, ++i)));
			case "--pvs" -> pvs = PvsType.valueOf(value(args, ++i));
			case "--url" -> url = value(args, ++i);
			case "--user" -> user = value(args, ++i);
			case "--password" -> password = value(args, ++i);
			default -> {
				// Any other argument beginning with "--" is rejected; everything else is taken as
				// a path.
				if (args[i].startsWith("--"))
					throw new IllegalArgumentException("Unbekannte Option " + args[i] + System.lineSeparator() + USAGE);
				File file = new File(args[i]);
				// listFiles gives null for a plain file or a missing path, which is then added as
				// is; a folder adds only its direct children, and a subfolder among them is later
				// offered to canReadFile like any file.
				File[] children = file.listFiles();
				files.addAll(children != null ? Arrays.asList(children) : List.of(file));
			}
			}
		}
		if (files.isEmpty() && pvs == null) {
			System.err.println(USAGE);
			return 2;
		}

		AbrechnungImporter importer = new AbrechnungImporter(settings);
		for (File file : files) {
			// A file no importer accepts is reported on stderr and skipped without failing the
			// run.
			if (importer.canReadFile(file))
				importer.process(file);
			else
				System.err.println("Kein Importer liest " + file);
		}
		// The database is read after the files into the same importer, so both end up in one set
		// of con files.
		if (pvs != null)
			importer.processSql(pvs, url, user, password);

		Collection<ConMetadata> conFiles = importer.getAllConFiles().toList();
		KvdtTableExport tableExport = new KvdtTableExport(conFiles);
		// The KVDT tables are written before the optimizer runs, so they exist even when the
		// optimization fails.
		new CsvExport(tableExport.getTables()).process(new File(output));

		KVDTData data = importer.getData();
		// When getData gives null, no action CSV is written and run still returns 0.
		if (data != null) {
			ActionTableExport actionExport = new ActionTableExport();
			CsvExport actionCsv = new CsvExport(actionExport.getTables());
			// The order matters: the export passes each row to actionCsv while the optimizer runs,
			// so prepareExport must come before optimize and finishExport after it.
			actionExport.setRowConsumer(actionCsv);
			actionCsv.prepareExport(new File(output));
			new PatientOptimizer(optimizerSettings).optimize(data, actionExport);
			actionCsv.finishExport();
		}
		return 0;
	}

	/**
	 * i has already been advanced, so args[i - 1] is the option itself: for args {"--output"}, i
	 * is 1 and the message names --output.
	 */
	private static String value(String[] args, int i) {
		if (i >= args.length)
			throw new IllegalArgumentException("Wert fehlt für " + args[i - 1]);
		return args[i];
	}
}
