/*
 * Collects everything billed for one patient across quarters and answers rule queries about it. A
 * Patient starts from one Schein; each further Schein goes through merge, which adds its
 * Leistungen, Diagnosen and Dauerdiagnosen to per-Quartal lists and moves the IK number to the
 * latest quarter seen. freeze then sorts those lists and wraps the maps read-only, so every merge
 * has to come before it. The query methods check whether codes, code prefixes, diagnoses, APK
 * contacts, weekly counts or day gaps occur in given quarters, mostly by matching pipe-separated
 * code lists against "|"-bounded strings. The age helpers work out years, months or days from the
 * birth date with Calendar arithmetic.
 */
package com.bellano.kvdt.model;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.bellano.kvdt.data.EBM;
import com.bellano.kvdt.importer.ContainerType;
import com.bellano.kvdt.optimizer.OptimizerException;
import com.bellano.kvdt.optimizer.misc.Behandlungsart;
import com.bellano.kvdt.optimizer.misc.Hzv;
import com.bellano.kvdt.optimizer.misc.LanrSuffixPredicate;
import com.bellano.kvdt.optimizer.misc.LeistungPredicates;
import com.bellano.kvdt.optimizer.misc.Terminart;
import com.bellano.kvdt.optimizer.misc.Versichertenart;

import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static java.time.temporal.WeekFields.ISO;
import static java.util.Arrays.asList;
import static java.util.Calendar.DAY_OF_MONTH;
import static java.util.Calendar.MONTH;
import static java.util.Calendar.YEAR;
import static java.util.Collections.emptyList;
import static java.util.Comparator.comparing;

public class Patient implements Freezable {

	private static final Logger LOG = LoggerFactory.getLogger(Patient.class);

	/**
	 * A fresh random value for each instance, not taken from any Schein, so two Patients built
	 * from identical Scheine still differ.
	 */
	private final UUID uuid;

	/**
	 * Latest quarter merged so far; ikNr is kept in step with the Schein that last raised it.
	 */
	private Quartal qmax;

	private String name = null;

	private String vorname = null;

	private Date geburtsdatum = null;

	private String geschlecht = null;

	private String ikNr = null;

	private String versichertenArt = null;

	private String tsvg = null;

	private String patientNummer = null;

	/**
	 * Scheine, Leistungen, Diagnosen and Dauerdiagnosen are keyed by Quartal; merge appends in
	 * arrival order, and freeze later re-sorts each list by its type's DEFAULT_ORDER.
	 */
	private Map<Quartal, List<Schein>> scheine = new HashMap<Quartal, List<Schein>>();

	/**
	 * Set of Schein.getArt values per quarter, read by hasScheinArt without walking the Scheine.
	 */
	private Map<Quartal, Set<ContainerType>> scheinArten = new HashMap<Quartal, Set<ContainerType>>();

	private Map<Quartal, List<ScheinLeistung>> leistungen = new HashMap<Quartal, List<ScheinLeistung>>();

	private Map<Quartal, List<ScheinDiagnose>> diagnosen = new HashMap<Quartal, List<ScheinDiagnose>>();

	private Map<Quartal, List<ScheinDiagnose>> dauerdiagnosen = new HashMap<Quartal, List<ScheinDiagnose>>();

	/**
	 * Makes freeze run only once; a second call returns at once.
	 */
	private boolean frozen = false;

	/**
	 * Non-null HZV contracts from all merged Scheine, across every quarter.
	 */
	private Set<Hzv> hzvVertraege = new HashSet<Hzv>();

	/**
	 * Returned live by getActions, so callers append to this very list; getActionsConsolidated
	 * builds a new grouped list from it.
	 */
	private List<Action> actions = new ArrayList<Action>();

	/**
	 * Codes are wrapped in leading and trailing "|", so a test for "|" + gnr + "|" only matches
	 * whole codes and never a code that merely shares digits with one in the list.
	 */
	private static final String KAP_312 = "|31096|31097|31098|31101|31102|31103|31104|31105|31106|31107|31108|31111|31112|31113|31114|31115|31116|31117|31118|31121|31122|31123|31124|31125|31126|31127|31128|31131|31132|31133|31134|31135|31136|31137|31138|31141|31142|31143|31144|31145|31146|31147|31148|31151|31152|31153|31154|31155|31156|31157|31158|31161|31162|31163|31164|31165|31166|31167|31168|31171|31172|31173|31174|31175|31176|31177|31178|31181|31182|31183|31184|31185|31186|31187|31188|31191|31192|31193|31194|31195|31196|31197|31198|31201|31202|31203|31204|31205|31206|31207|31208|31211|31212|31213|31214|31215|31216|31217|31218|31221|31222|31223|31224|31225|31226|31227|31228|31231|31232|31233|31234|31235|31236|31237|31238|31241|31242|31243|31244|31245|31246|31247|31248|31251|31252|31253|31254|31255|31256|31257|31258|31261|31262|31263|31264|31265|31266|31267|31268|31271|31272|31273|31274|31275|31276|31277|31278|31281|31282|31283|31284|31285|31286|31287|31288|31291|31292|31293|31294|31295|31296|31297|31298|31301|31302|31303|31304|31305|31306|31307|31308|31311|31312|31313|31314|31315|31316|31317|31318|31319|31321|31322|31323|31324|31325|31326|31327|31328|31331|31332|31333|31334|31335|31336|31337|31338|31341|31342|31343|31344|31345|31346|31347|31348|31350|31351|31362|31364|31371|31372|31373|31401|";

	/**
	 * Master data comes from the first Schein; merge then files that same Schein, and because its
	 * quarter equals qmax, merge leaves ikNr as set here.
	 */
	public Patient(Schein schein) {
		Quartal quartal = schein.getQuartal();

		uuid = UUID.randomUUID();
		qmax = quartal;
		ikNr = schein.getKostentraegerKennung();
		name = schein.getPatientName();
		vorname = schein.getPatientVorname();
		geburtsdatum = schein.getPatientGeburtsdatum();
		geschlecht = schein.getPatientGeschlecht();
		versichertenArt = schein.getPatientVersichertenArt();
		tsvg = schein.getTsvg();
		patientNummer = schein.getPatientNummer();

		// With no name at all, the patient number takes its place so the Patient still has a
		// displayable name.
		if (name == null && vorname == null) {
			name = patientNummer;
		}

		// The blank case needs both fields non-null and blank; one null and one blank field
		// matches neither branch and keeps the name as it is.
		if (name != null && name.trim().isEmpty() && vorname != null && vorname.trim().isEmpty()) {
			name = patientNummer;
		}

		// Runs after qmax is set, so the quarter test in merge is false for this first Schein.
		merge(schein);
	}

	/**
	 * Adapts Utilities.freezeSorted to the (key, value) signature of Map.replaceAll; the quarter
	 * key is ignored.
	 */
	private static <K, T> BiFunction<K, List<T>, List<T>> freezeSortedMap(Comparator<T> comparator) {
		return (k, v) -> Utilities.freezeSorted(comparator, v);
	}

	/**
	 * Creates the quarter's list on first use; on a map already wrapped by freeze, computeIfAbsent
	 * throws UnsupportedOperationException.
	 */
	private List<Schein> ensureScheinList(Quartal quartal) {
		return scheine.computeIfAbsent(quartal, k -> new ArrayList<>());
	}

	private Set<ContainerType> ensureArtSet(Quartal quartal) {
		return scheinArten.computeIfAbsent(quartal, k -> new HashSet<>());
	}

	@JsonIgnore
	public UUID getUuid() {
		return uuid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVorname() {
		return vorname;
	}

	public void setVorname(String vorname) {
		this.vorname = vorname;
	}

	@JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd", timezone = "Europe/Berlin")
	public Date getGeburtsdatum() {
		return geburtsdatum;
	}

	public void setGeburtsdatum(Date geburtsdatum) {
		this.geburtsdatum = geburtsdatum;
	}

	public String getGeschlecht() {
		return geschlecht;
	}

	public void setGeschlecht(String geschlecht) {
		this.geschlecht = geschlecht;
	}

	public String getIkNr() {
		return ikNr;
	}

	public void setIkNr(String ikNr) {
		this.ikNr = ikNr;
	}

	public String getPatientNummer() {
		return patientNummer;
	}

	/**
	 * Gives the stored list for a known quarter and an immutable empty list otherwise, so loops
	 * over it need no null check.
	 */
	public List<ScheinLeistung> getLeistungen(Quartal quartal) {
		return leistungen.getOrDefault(quartal, Collections.emptyList());
	}

	/**
	 * Concatenates the quarters in the order given; missing quarters add nothing.
	 */
	public List<ScheinLeistung> getLeistungen(List<Quartal> quartale) {
		return quartale.stream()
				.flatMap(q -> leistungen.getOrDefault(q, emptyList()).stream())
				.collect(Collectors.toList());
	}

	@JsonIgnore
	public List<Action> getActions() {
		return actions;
	}

	@JsonIgnore
	public List<Action> getActionsConsolidated() {
		return actions.stream()
				.collect(Collectors.groupingBy(Action::getKey))
				.values()
				.stream()
				.map(Action::new)
				.sorted(Action::orderForReport)
				.collect(Collectors.toList());
	}

	/**
	 * Must be called before freeze, because afterwards the maps are unmodifiable and adding a
	 * Schein throws.
	 */
	public void merge(Schein schein) {
		Quartal quartal = schein.getQuartal();

		ensureScheinList(quartal).add(schein);
		ensureArtSet(quartal).add(schein.getArt());

		if (schein.getHzvVertrag() != null) {
			hzvVertraege.add(schein.getHzvVertrag());
		}

		// The first Schein of a quarter is copied into a new ArrayList, so the later addAll calls
		// grow this list and not that Schein's own Leistungen list.
		List<ScheinLeistung> leistungList = leistungen.get(quartal);
		if (leistungList == null) {
			leistungList = new ArrayList<>(schein.getLeistungen());
			leistungen.put(quartal, leistungList);
		} else {
			leistungList.addAll(schein.getLeistungen());
		}

		List<ScheinDiagnose> diagnoseList = diagnosen.get(quartal);
		if (diagnoseList == null) {
			diagnoseList = new ArrayList<>(schein.getDiagnosen());
			diagnosen.put(quartal, diagnoseList);
		} else {
			diagnoseList.addAll(schein.getDiagnosen());
		}

		List<ScheinDiagnose> dauerdiagnoseList = dauerdiagnosen.get(quartal);
		if (dauerdiagnoseList == null) {
			dauerdiagnoseList = new ArrayList<>(schein.getDauerdiagnosen());
			dauerdiagnosen.put(quartal, dauerdiagnoseList);
		} else {
			dauerdiagnoseList.addAll(schein.getDauerdiagnosen());
		}

		// A Schein from a later quarter takes over qmax and the IK number; Scheine from the same
		// or an earlier quarter leave both as they are.
		if (quartal.after(qmax)) {
			qmax = quartal;
			ikNr = schein.getKostentraegerKennung();
		}
	}

	@Override
	public void freeze() {
		if (frozen) {
			return;
		}

		// replaceAll has to run while the map is still modifiable, which is why each wrap follows
		// its sort.
		scheine.replaceAll(freezeSortedMap(Schein.DEFAULT_ORDER));
		scheine = Collections.unmodifiableMap(scheine);

		leistungen.replaceAll(freezeSortedMap(ScheinLeistung.DEFAULT_ORDER));
		leistungen = Collections.unmodifiableMap(leistungen);

		diagnosen.replaceAll(freezeSortedMap(ScheinDiagnose.DEFAULT_ORDER));
		dauerdiagnosen.replaceAll(freezeSortedMap(ScheinDiagnose.DEFAULT_ORDER));

		diagnosen = Collections.unmodifiableMap(diagnosen);
		dauerdiagnosen = Collections.unmodifiableMap(dauerdiagnosen);

		frozen = true;
	}

	@Override
	public String toString() {
		// Writes a header line with name and birth date, then one block per quarter in the map's
		// iteration order, with CRLF line ends.
		final SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");

		StringBuilder builder = new StringBuilder();

		builder.append(name)
				.append(", ")
				.append(vorname)
				.append(" - ")
				.append(df.format(geburtsdatum))
				.append("\r\n");

		for (Entry<Quartal, List<ScheinLeistung>> q : leistungen.entrySet()) {
			// Dates are formatted as dd.MM.yyyy before distinct, so several Leistungen on one day
			// at different times count as one day.
			long tage = q.getValue().stream()
					.map(ScheinLeistung::getDatum)
					.map(df::format)
					.distinct()
					.count();
			builder.append("\tQuartal: ")
					.append(q.getKey())
					.append(" - ")
					.append(tage)
					.append("Tage\r\n");
			builder.append(q.getValue().stream().map(l -> "\t" + l).collect(Collectors.joining("\r\n"))).append("\r\n");
		}

		return builder.toString();
	}

	/**
	 * Prüft ob Patient eine bestimmte Leistung im bestimmten Quartal hat.
	 *
	 * @param gnr        gnr
	 * @param quartal    quartal
	 * @return have gnr in quartal
	 */
	public boolean hasLeistung(String gnr, Quartal quartal) {
		// Accepts "/" or "|" between codes: "03000/03030" becomes "|03000|03030|", which matches a
		// Leistung 03030 but not 0303.
		gnr = gnr.replace("/", "|");
		gnr = "|" + gnr + "|";
		for (ScheinLeistung l : getLeistungen(quartal)) {
			if (gnr.contains("|" + l.getGnr() + "|")) return true;
		}
		return false;
	}

	/**
	 * Prüft ob Patient eine bestimmte Leistung in einem bestimmten Quartael hat.
	 *
	 * @param gnr       gnr
	 * @param quartale  quartale
	 * @return have gnr in quartal
	 */
	public boolean hasLeistung(String gnr, List<Quartal> quartale) {
		return quartale.stream().anyMatch(q -> hasLeistung(gnr, q));
	}

	/**
	 * Prüft ob Patient eine bestimmte Leistung in einem bestimmten Quartal hat. Doppelpunkt "|" Notation wird unterstützt.
	 *
	 * @param gnr       gnr
	 * @param quartale  quartale
	 * @param filter    filter
	 * @return true if quartale has gnr
	 */
	public boolean hasLeistung(String gnr, List<Quartal> quartale, Predicate<ScheinLeistung> filter) {
		return quartale.stream().anyMatch(q -> hasLeistung(gnr, q, filter));
	}

	/**
	 * Prüft ob Patient eine bestimmte Leistung an einem bestimmten Tag des bestimmten Quartals hat.
	 *
	 * @param gnr        gnr
	 * @param quartal    quartal
	 * @param date       date
	 * @return true if quartal has gnr
	 */
	public boolean hasLeistung(String gnr, Quartal quartal, Date date) {
		// Delegates with a filter that accepts every Leistung.
		return hasLeistung(gnr, quartal, date, l -> true);
	}

	/**
	 * Prüft ob Patient eine bestimmte Leistung an einem bestimmten Tag des bestimmten Quartals hat.
	 *
	 * @param gnr        gnr
	 * @param quartal    quartal
	 * @param date       date
	 * @param filter     filter
	 * @return true if quartal has gnr
	 */
	public boolean hasLeistung(String gnr, Quartal quartal, Date date, Predicate<ScheinLeistung> filter) {
		// Only "|" separates codes here; a "/" in gnr stays a literal character.
		gnr = "|" + gnr + "|";
		for (ScheinLeistung leistung : getLeistungen(quartal)) {
			// The date must be equal to the millisecond through Date.equals, so a Leistung on the
			// same calendar day but with another time does not match.
			if (filter.test(leistung) && leistung.getDatum().equals(date) && gnr.contains("|" + leistung.getGnr() + "|")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Prüft ob Patient eine bestimmte Leistung in einem bestimmten Quartal hat. Doppelpunkt "|" Notation wird unterstützt.
	 *
	 * @param gnr       gnr
	 * @param quartal   quartal
	 * @param filter    filter
	 * @return have gnr in quartal
	 */
	public boolean hasLeistung(String gnr, Quartal quartal, Predicate<ScheinLeistung> filter) {
		gnr = "|" + gnr + "|";
		for (ScheinLeistung l : getLeistungen(quartal)) {
			if (filter.test(l) && gnr.contains("|" + l.getGnr() + "|"))
				return true;
		}
		return false;
	}

	/**
	 * Prüft ob ein Patient eine Leistung hat, die auf einen bestimmten filter passt, in einem bestimmten Quartal.
	 *
	 * @param filter    filter
	 * @param quartal   quartal
	 * @return true if quartal has gnr
	 */
	public boolean hasLeistung(Predicate<ScheinLeistung> filter, Quartal quartal) {
		// True as soon as any Leistung of the quarter passes the filter; a quarter with no
		// Leistungen gives false.
		for (ScheinLeistung l : getLeistungen(quartal)) {
			if (filter.test(l)) return true;
		}
		return false;
	}

	/**
	 * Prüft ob Patient eine Leistung hat, deren GNR mit den Prefixen beginnt im bestimmten Quartal.
	 * Doppelpunkt "|" oder Slash "/" Notation wird unterstützt.
	 *
	 * @param gnrPrefix  gnr prefix
	 * @param quartal    quartal
	 * @return true if quartal has gnr that begins with
	 */
	public boolean hasLeistungBeginntMit(String gnrPrefix, Quartal quartal) {
		// Prefix test, not whole-code test: "030/04" matches 03000 and 04110. Leading empty
		// segments from split, as in "|03", give an empty prefix that every code starts with.
		gnrPrefix = gnrPrefix.replace("/", "|");
		for (String prefix : gnrPrefix.split("\\|")) {
			for (ScheinLeistung l : getLeistungen(quartal)) {
				if (l.getGnr().startsWith(prefix)) return true;
			}
		}
		return false;
	}

	/**
	 * Prüft ob Patient eine Leistung hat, deren GNR mit den Prefixen beginnt im bestimmten Quartal.
	 * Doppelpunkt "|" oder Slash "/" Notation wird unterstützt.
	 *
	 * @param gnrPrefix  gnr prefix
	 * @param quartal    quartal
	 * @return true if quartal has gnr that begins with
	 */
	public boolean hasHzvLeistungBeginntMit(String gnrPrefix, Hzv hzv, Quartal quartal) {
		gnrPrefix = gnrPrefix.replace("/", "|");
		for (String prefix : gnrPrefix.split("\\|")) {
			for (ScheinLeistung l : getLeistungen(quartal)) {
				// The code must both start with a prefix and end with hzv.toString().
				if (l.getGnr().startsWith(prefix) && l.getGnr().endsWith(hzv.toString())) return true;
			}
		}
		return false;
	}

	/**
	 * Prüft ob Patient eine Leistung hat, deren GNR mit den Prefixen beginnt im bestimmten Quartal.
	 * Doppelpunkt "|" oder Slash "/" Notation wird unterstützt.
	 *
	 * @param gnrPrefix  gnr prefix
	 * @param quartal    quartal
	 * @return true if quartal has gnr that begins with
	 */
	public boolean hasHzvLeistungBeginntMit(String gnrPrefix, Hzv hzv, Quartal quartal, Date date) {
		gnrPrefix = gnrPrefix.replace("/", "|");
		for (String prefix : gnrPrefix.split("\\|")) {
			for (ScheinLeistung l : getLeistungen(quartal)) {
				// Same as the quarter version, plus an exact Date.equals match on the Leistung
				// date.
				if (l.getDatum().equals(date) && l.getGnr().startsWith(prefix) && l.getGnr().endsWith(hzv.toString()))
					return true;
			}
		}
		return false;
	}

	/**
	 * Prüft ob Patient eine Leistung hat, deren GNR mit den Prefixen beginnt im bestimmten Quartal.
	 * Doppelpunkt "|" oder Slash "/" Notation wird unterstützt.
	 *
	 * @param gnrPrefix gnr prefix
	 * @param at        abrechnungstyp
	 * @param quartal   quartal
	 * @return true if quartal has gnr that begins with
	 */
	public boolean hasSuffixLeistungBeginntMit(String gnrPrefix, AbrechnungType at, Quartal quartal) {
		gnrPrefix = gnrPrefix.replace("/", "|");
		for (String prefix : gnrPrefix.split("\\|")) {
			for (ScheinLeistung l : getLeistungen(quartal)) {
				// The suffix test is left to the AbrechnungType.
				if (l.getGnr().startsWith(prefix) && at.hasSuffix(l.getGnr())) return true;
			}
		}
		return false;
	}

	/**
	 * Prüft ob Patient eine Leistung hat, deren GNR mit den Prefixen beginnt im bestimmten Quartal
	 * und die auf den Filter passt.
	 * Doppelpunkt "|" oder Slash "/" Notation wird unterstützt.
	 *
	 * @param gnrPrefix  gnr prefix
	 * @param quartal    quartal
	 * @param filter     filter
	 * @return true if quartal has gnr that begins with
	 */
	public boolean hasLeistungBeginntMit(String gnrPrefix, Quartal quartal, Predicate<ScheinLeistung> filter) {
		gnrPrefix = gnrPrefix.replace("/", "|");
		for (String prefix : gnrPrefix.split("\\|")) {
			for (ScheinLeistung l : getLeistungen(quartal)) {
				if (filter.test(l) && l.getGnr().startsWith(prefix)) return true;
			}
		}
		return false;
	}

	/**
	 * Prüft ob Patient eine Leistung hat, deren GNR mit den Prefixen beginnt im bestimmten Quartal.
	 * Doppelpunkt "|" oder Slash "/" Notation wird unterstützt.
	 *
	 * @param gnrPrefix gnr prefix
	 * @param quartal   quartal
	 * @param date      date
	 * @return true if quartal has gnr that begins with
	 */
	public boolean hasLeistungBeginntMit(String gnrPrefix, Quartal quartal, Date date) {
		gnrPrefix = gnrPrefix.replace("/", "|");
		for (String prefix : gnrPrefix.split("\\|")) {
			for (ScheinLeistung l : getLeistungen(quartal)) {
				if (l.getDatum().equals(date) && l.getGnr().startsWith(prefix)) return true;
			}
		}
		return false;
	}

	/**
	 * Prüft ob Patient eine Leistung hat, deren GNR mit den Prefixen beginnt im bestimmten Quartal.
	 * Doppelpunkt "|" oder Slash "/" Notation wird unterstützt.
	 *
	 * @param gnrPrefix  gnr prefix
	 * @param quartale   quartale
	 * @return quartal has gnr that begins with
	 */
	public boolean hasLeistungBeginntMit(String gnrPrefix, List<Quartal> quartale) {
		return quartale.stream().anyMatch(q -> hasLeistungBeginntMit(gnrPrefix, q));
	}

	public boolean hasHzvLeistungBeginntMit(String gnrPrefix, Hzv hzv, List<Quartal> quartal) {
		return quartal.stream().anyMatch(q -> hasHzvLeistungBeginntMit(gnrPrefix, hzv, q));
	}

	/**
	 * Groups matching Leistungen by ISO week-of-week-based-year in the system default zone; the
	 * key holds only the week number, so equal week numbers from different years share one entry.
	 */
	public Map<Integer, List<APK>> getLeistungenInKw(String gnr, Quartal quartal) {
		Map<Integer, List<APK>> result = new HashMap<>();

		final String key = "|" + gnr + "|";

		getLeistungen(quartal).
				stream().
				filter(l -> key.contains("|" + l.getGnr() + "|")).
				forEach(l -> {
					int kw = l.getDatum().toInstant().atZone(ZoneId.systemDefault()).toLocalDate().get(ISO.weekOfWeekBasedYear());
					result.computeIfAbsent(kw, k -> new ArrayList<>()).add(new APK(l));
				});

		return result;
	}

	/**
	 * Works out the ISO week of kw the same way as the map keys; a week without hits gives a new
	 * empty list, not null.
	 */
	public List<APK> getLeistungenInKw(String gnr, Quartal quartal, Date kw) {
		int kwInt = kw.toInstant().atZone(ZoneId.systemDefault()).toLocalDate().get(ISO.weekOfWeekBasedYear());

		return getLeistungenInKw(gnr, quartal).getOrDefault(kwInt, new ArrayList<>());
	}

	/**
	 * Finds a week in which gnr was billed and that also holds the Ausschlussziffer, and returns
	 * the first APK built for gnr in that week, or null.
	 */
	public APK getAPKWithAusschlusszifferInKw(String gnr, String ausschlussziffer, Quartal quartal) {
		Map<Integer, List<APK>> beschreibungen = new HashMap<>();

		final String key = "|" + gnr + "|";

		getLeistungen(quartal).
				stream().
				filter(l -> key.contains("|" + l.getGnr() + "|")).
				forEach(l -> {
					int kw = l.getDatum().toInstant().atZone(ZoneId.systemDefault()).toLocalDate().get(ISO.weekOfWeekBasedYear());
					beschreibungen.computeIfAbsent(kw, k -> new ArrayList<>()).add(new APK(l));
				});

		// Without any gnr hit there is no week to compare, so null comes back early.
		if (beschreibungen.isEmpty()) return null;

		final String ausschlussKey = "|" + ausschlussziffer + "|";

		// Ausschlussziffer Leistungen are checked in list order; the first one whose week also has
		// gnr picks the week.
		return getLeistungen(quartal).stream().
				filter(l -> ausschlussKey.contains("|" + l.getGnr() + "|")).
				map(l -> l.getDatum().toInstant().atZone(ZoneId.systemDefault()).toLocalDate().get(ISO.weekOfWeekBasedYear())).
				filter(kw -> beschreibungen.containsKey(kw)).
				findFirst().
				map(kw -> beschreibungen.get(kw).get(0)). // first APK of that week
				orElse(null);
	}

	public boolean hasSuffixLeistungBeginntMit(String gnrPrefix, AbrechnungType at, List<Quartal> quartal) {
		return quartal.stream().anyMatch(q -> hasSuffixLeistungBeginntMit(gnrPrefix, at, q));
	}

	/**
	 * Accepts diagnoses of any certainty.
	 */
	public boolean hasDiagnose(String icd, Quartal quartal) {
		return hasDiagnose(icd, false, quartal);
	}
	
	/**
	 * prüft ob Patient Diagnose gesichert im Quartal hat.
	 * @param icd icd codes
	 * @param gesichert nur gesicherte Diagnosen
	 * @param quartal quartal
	 * @return true if diagnose found
	 */
	public boolean hasDiagnose(String icd, boolean gesichert, Quartal quartal) {
		// Exact match on the cleaned ICD code: "X1|X2" becomes "|X1|X2|", so clean code X2 matches
		// and X does not. Quarter diagnoses are searched before Dauerdiagnosen, and a hit in
		// either one is enough.
		icd = "|" + icd + "|";
		if (diagnosen.containsKey(quartal)) {
			for (ScheinDiagnose d : diagnosen.get(quartal)) {
				if ((!gesichert || d.isGesichert()) && icd.contains("|" + d.getIcdCodeClean() + "|")) return true;
			}
		}
		if (dauerdiagnosen.containsKey(quartal)) {
			for (ScheinDiagnose d : dauerdiagnosen.get(quartal)) {
				if ((!gesichert || d.isGesichert()) && icd.contains("|" + d.getIcdCodeClean() + "|")) return true;
			}
		}
		return false;
	}

	/**
	 * Prüft ob Patient eine Dauerdiagnose nach ICD gesichert im Quartal hat.
	 * @param icd icd codes
	 * @param gesichert nur gesicherte Diagnosen
	 * @param quartal quartal
	 * @return true if dauerdiagnose found
	 */
	public boolean hasDauerDiagnose(String icd, boolean gesichert, Quartal quartal) {
		// Like hasDiagnose, but looks only at the Dauerdiagnosen.
		icd = "|" + icd + "|";
		if (dauerdiagnosen.containsKey(quartal)) {
			for (ScheinDiagnose d : dauerdiagnosen.get(quartal)) {
				if ((!gesichert || d.isGesichert()) && icd.contains("|" + d.getIcdCodeClean() + "|")) return true;
			}
		}
		return false;
	}

	public boolean hasDiagnose(String icd, boolean gesichert, List<Quartal> quartale) {
		return quartale.stream().anyMatch(q -> hasDiagnose(icd, gesichert, q));
	}

	public boolean hasDiagnose(String icdCode, String sicherheitscode, Quartal quartal) {
		// Unlike the boolean variant, certainty is compared with the given code: null accepts any
		// Sicherheit, otherwise getSicherheit must equal it.
		String[] icdCodes = icdCode.split("[|]");

		if (diagnosen.containsKey(quartal)) {
			for (ScheinDiagnose d : diagnosen.get(quartal)) {
				if (sicherheitscode != null && !sicherheitscode.equals(d.getSicherheit())) continue;
				for (String code : icdCodes) {
					if (d.getIcdCodeClean().equals(code)) return true;
				}
			}
		}

		if (dauerdiagnosen.containsKey(quartal)) {
			for (ScheinDiagnose d : dauerdiagnosen.get(quartal)) {
				if (sicherheitscode != null && !sicherheitscode.equals(d.getSicherheit())) continue;
				for (String code : icdCodes) {
					if (d.getIcdCodeClean().equals(code)) return true;
				}
			}
		}

		return false;
	}

	public boolean hasDiagnose(String icd, String sicherheitscode, List<Quartal> quartale) {
		return quartale.stream().anyMatch(q -> hasDiagnose(icd, sicherheitscode, q));
	}

	public int getDiagnosenCount(String diag, Quartal quartal) {
		// Counts distinct gesicherte codes from the list: if X1 is in both Diagnosen and
		// Dauerdiagnosen and X2 only in Diagnosen, the result is 2.
		HashSet<String> diagnosen = new HashSet<>(asList(diag.split("[|]")));

		List<ScheinDiagnose> emptyList = Collections.emptyList();

		return (int) Stream.concat(
				this.diagnosen.getOrDefault(quartal, emptyList).stream(),
				this.dauerdiagnosen.getOrDefault(quartal, emptyList).stream()).
				filter(ScheinDiagnose::isGesichert).
				map(ScheinDiagnose::getIcdCodeClean).
				filter(diagnosen::contains).
				distinct().
				count();
	}

	/**
	 * Sums per-quarter counts, so one code confirmed in two quarters adds 2.
	 */
	public int getDiagnosenCount(String diag, List<Quartal> quartale) {
		int result = 0;

		for (Quartal quartal : quartale) {
			result += getDiagnosenCount(diag, quartal);
		}

		return result;
	}


	/**
	 * Prefix version of the Sicherheit-aware check; with "X1|Y" a diagnosis X10 matches, since any
	 * segment may start the clean code.
	 */
	public boolean hasDiagnoseBeginntMit(String icdCode, String sicherheitscode, Quartal quartal) {
		String[] icdCodes = icdCode.split("[|]");

		if (diagnosen.containsKey(quartal)) {
			for (ScheinDiagnose d : diagnosen.get(quartal)) {
				if (sicherheitscode != null && !sicherheitscode.equals(d.getSicherheit())) continue;
				for (String code : icdCodes) {
					if (d.getIcdCodeClean().startsWith(code)) return true;
				}
			}
		}

		if (dauerdiagnosen.containsKey(quartal)) {
			for (ScheinDiagnose d : dauerdiagnosen.get(quartal)) {
				if (sicherheitscode != null && !sicherheitscode.equals(d.getSicherheit())) continue;
				for (String code : icdCodes) {
					if (d.getIcdCodeClean().startsWith(code)) return true;
				}
			}
		}

		return false;
	}

	public boolean hasDiagnoseBeginntMit(String icd, Quartal quartal) {
		return hasDiagnoseBeginntMit(icd, null, quartal);
	}

	public boolean hasDiagnoseBeginntMit(String icd, String sicherheitscode, List<Quartal> quartale) {
		return quartale.stream().anyMatch(q -> hasDiagnoseBeginntMit(icd, sicherheitscode, q));
	}


	/**
	 * Counts distinct APKs in the quarter, with every Leistung allowed through.
	 */
	public long getAPKCount(boolean persoenlich, Quartal quartal) {
		return getAPKCount(persoenlich, quartal, l -> true);
	}

	public long getAPKCount(boolean persoenlich, Quartal quartal, Predicate<ScheinLeistung> filter) {
		// Guards getAPKStream, which reads leistungen.get and would find no list for an unknown
		// quarter.
		if (!leistungen.containsKey(quartal)) return 0;

		return getAPKStream(persoenlich, quartal, filter).count();
	}

	public long getAPKCount(boolean persoenlich, List<Quartal> quartale) {
		long result = 0;

		for (Quartal q : quartale) {
			// Quarters without Leistungen are skipped rather than counted as zero by the stream.
			if (!leistungen.containsKey(q)) continue;
			result += getAPKCount(persoenlich, q);
		}

		return result;
	}


	public APK getAPK(boolean persoenlich, Quartal quartal, long index) {
		return getAPK(persoenlich, quartal, index, l -> true);
	}

	public APK getAPK(boolean persoenlich, Quartal quartal, long index, Predicate<ScheinLeistung> filter) {
		// Index is 1-based from the start or, when negative, from the end; zero has no position.
		if (index == 0) throw new IllegalArgumentException("zero is not allowed");

		if (!leistungen.containsKey(quartal)) return null;

		// Index 2 sorts ascending by APK.compareTo and skips 1, giving the second APK; index -1
		// sorts in reverse and skips 0, giving the last one.
		final int direction = index < 0 ? -1 : 1;
		return getAPKStream(persoenlich, quartal, filter).sorted((x, y) -> direction * x.compareTo(y)).skip(Math.abs(index) - 1).findFirst().orElse(null);
	}

	public APK getAPK(boolean persoenlich, Quartal quartal, long index, Predicate<ScheinLeistung> filter, Date date) {
		// Narrows the filter to Leistungen on exactly the given date, so index counts only that
		// day's APKs.
		return getAPK(persoenlich, quartal, index, l -> filter.test(l) && l.getDatum().equals(date));
	}

	/**
	 * Turns matching Leistungen into APK objects and removes duplicates through APK equality. With
	 * persoenlich, only Leistungen are kept for which the same LANR has an APK code on the same
	 * day. The caller must make sure the quarter has Leistungen.
	 */
	private Stream<APK> getAPKStream(boolean persoenlich, Quartal quartal, Predicate<ScheinLeistung> filter) {
		//Filter APK-eigentliche Leistungen raus, die nicht am selben LANR/Tag/Quartal eine APK-Ziffer haben
		return leistungen.get(quartal).stream()
				.filter(l -> !persoenlich || hasAPKZifferOnSameDay(quartal, l))
				.filter(filter)
				.map(APK::new)
				.distinct();
	}

	public boolean hasAPK(boolean persoenlich, Quartal quartal) {
		return getAPKCount(persoenlich, quartal) > 0;
	}

	public boolean hasAPK(boolean persoenlich, Quartal quartal, Predicate<ScheinLeistung> filter) {
		return getAPKCount(persoenlich, quartal, filter) > 0;
	}

	public boolean hasAPK(boolean persoenlich, List<Quartal> quartale) {
		return quartale.stream().anyMatch(quartal -> hasAPK(persoenlich, quartal));
	}

	/**
	 * Scans the whole quarter for a Leistung with equal date and equal LANR whose code is in
	 * EBM.getApks(); the checked Leistung itself counts if its own code is an APK code.
	 */
	private boolean hasAPKZifferOnSameDay(Quartal quartal, ScheinLeistung l) {
		return leistungen.get(quartal)
				.stream()
				.filter(leistung -> leistung.getDatum().equals(l.getDatum()) && leistung.getLanr().equals(l.getLanr()))
				.map(ScheinLeistung::getGnr)
				.anyMatch(EBM.getApks()::contains);
	}

	/**
	 * With persoenlich, only the APK-Ziffern of the doctor of the day's first APK (the one
	 * getAPK(true, q, 1, filter, datum) returns) count.
	 */
	public long getAPKCountOnSameDay(boolean persoenlich, Quartal q, Predicate<ScheinLeistung> filter, Date datum) {
		// Returns 0 for an unknown quarter before leistungen.get is read.
		if (!leistungen.containsKey(q)) return 0;

		// Only needed with persoenlich, to fix which doctor's codes count; when no such APK
		// exists, the filter below keeps nothing and the result is 0.
		APK apk = persoenlich ? getAPK(true, q, 1, filter, datum) : null;
		// Counts distinct APK codes, not Leistungen: two Leistungen with the same APK code add 1.
		return leistungen.get(q)
				.stream()
				.filter(l -> !persoenlich || apk != null && l.getDatum().equals(datum) && l.getLanr().equals(apk.getLanr()))
				.filter(filter)
				.map(ScheinLeistung::getGnr)
				.filter(EBM.getApks()::contains)
				.distinct()
				.count();
	}

	/**
	 * Alter des Patienten errechnet am ersten Behandlungstag eines Quartals.
	 * Datum (wird errechnet)
	 *
	 * @param quartal quartal
	 *
	 * @return alter
	 */
	@JsonIgnore
	public Integer getAlter(Quartal quartal) {
		// Age needs a first treatment day, so a quarter without Leistungen throws.
		if (!leistungen.containsKey(quartal)) throw new OptimizerException();

		Date firstDate = leistungen.get(quartal).stream()
				.map(ScheinLeistung::getDatum)
				.min(Date::compareTo)
				.orElse(null);


		// Taking min over an empty list gives null, which this turns into the same exception.
		if (firstDate == null) throw new OptimizerException();

		Calendar birth = Calendar.getInstance();
		birth.setTime(geburtsdatum);

		Calendar date = Calendar.getInstance();
		date.setTime(firstDate);

		// Take the year difference, then move the treatment date into the birth year to test
		// whether the birthday has passed. Born in May, first treatment in March ten years later:
		// diff is 10, May is after March, so the result is 9.
		int diff = date.get(YEAR) - birth.get(YEAR);
		date.set(YEAR, birth.get(YEAR));

		if (birth.after(date)) diff -= 1;

		return diff;
	}

	/**
	 * Alter des Patienten errechnet aus lokalem Datum.
	 *
	 * @return alter in tagen
	 */
	@JsonIgnore
	public Integer getAlterInTage() {
		return getAlterInTage(Calendar.getInstance().getTime());
	}

	/**
	 * Alter des Patienten errechnet aus lokalem Datum.
	 *
	 * @param date date
	 * @return alter in tagen
	 */
	@JsonIgnore
	public Integer getAlterInTage(Date date) {
		// Whole days, cut toward zero: a gap of 36 hours gives 1. A date before the birth gives a
		// negative value.
		return (int) ((date.getTime() - geburtsdatum.getTime()) / (24 * 60 * 60 * 1000));
	}

	/**
	 * Alter des Patienten errechnet aus lokalem Datum.
	 *
	 * @return alter in monaten
	 */
	@JsonIgnore
	public Integer getAlterInMonate() {
		return getAlterInMonate(Calendar.getInstance().getTime());
	}

	/**
	 * Alter des Patienten errechnet aus lokalem Datum.
	 *
	 * @param date date
	 * @return alter in monaten
	 */
	@JsonIgnore
	public Integer getAlterInMonate(Date date) {
		// Calendar uses the default time zone, so month and day are read in local time.
		Calendar birth = Calendar.getInstance();
		birth.setTime(geburtsdatum);

		Calendar now = Calendar.getInstance();
		now.setTime(date);

		int diff = now.get(YEAR) - birth.get(YEAR);
		now.set(YEAR, birth.get(YEAR));
		// Take off one month when the birth day of month is not yet reached: born on the 15th of
		// March, date on the 10th of June two years later gives 12 × 2 + (5 − 2) − 1 = 26, since
		// MONTH counts from 0.
		int dayCorrection = birth.get(DAY_OF_MONTH) > now.get(DAY_OF_MONTH) ? 1 : 0;
		return 12 * diff + now.get(MONTH) - birth.get(MONTH) - dayCorrection;
	}

	/**
	 * Alter des Patienten errechnet aus lokalem Datum.
	 *
	 * @return alter an Tag
	 */
	@JsonIgnore
	public Integer getAlterAnTag() {
		return getAlterAnTag(Calendar.getInstance().getTime());
	}

	/**
	 * Alter des Patienten errechnet aus lokalem Datum.
	 *
	 * @param date date can be null(current)
	 * @return alter an Tag
	 */
	public Integer getAlterAnTag(Date date) {
		Calendar birth = Calendar.getInstance();
		birth.setTime(geburtsdatum);

		// A null date stands for the current moment.
		if (date == null) date = new Date();
		Calendar now = Calendar.getInstance();
		now.setTime(date);

		int diff = now.get(YEAR) - birth.get(YEAR);
		now.set(YEAR, birth.get(YEAR));

		if (birth.after(now)) diff -= 1;

		return diff;
	}

	/**
	 * Prüft ob Patient mit einer der IKs versichert ist.
	 * Doppelpunkt "|" Notation wird unterstützt.
	 *
	 * @param iks iks
	 * @return true if iks contains ik nr
	 */
	@JsonIgnore
	public boolean hasIk(String iks) {
		// Exact comparison with each "|" segment; a null ikNr never matches.
		for (String ik : iks.split("[|]")) {
			if (ik.equals(ikNr)) return true;
		}
		return false;
	}

	public boolean hasVknr(String vknr, Quartal q) {
		for (String vk : vknr.split("[|]")) {
			// Expects q to have Scheine: for a quarter with none, scheine.get gives null and the
			// stream call throws NullPointerException.
			if (scheine.
					get(q).
					stream().anyMatch(s -> s.
							getAbrechnungsVknr().
							equals(vk)))
				return true;
		}

		return false;
	}

	/**
	 * Prüft wie viele Diagnosen aus Cluster im Quartal gesichert vorhanden sind.
	 *
	 * @param quartal quartal
	 * @param cluster cluster
	 * @return int
	 */
	public int getDiagnoseClusterCount(Quartal quartal, Map<String, String> cluster) {
		// Counts cluster values, each a "|" list of ICD codes, that have at least one gesicherte
		// diagnosis in the quarter; the keys are not read.
		return (int) cluster.values().stream()
				.filter(c -> hasDiagnose(c, true, quartal))
				.count();
	}

	public boolean hasScheinArt(ContainerType art, Quartal quartal) {
		// Reads the art set kept by merge, which is false for quarters never merged.
		return scheinArten.getOrDefault(quartal, Collections.emptySet()).contains(art);
	}

	public Map<Quartal, List<Schein>> getScheine() {
		return scheine;
	}

	public List<Schein> getScheine(Quartal quartal) {
		return scheine.getOrDefault(quartal, Collections.emptyList());
	}

	public List<Schein> getScheine(List<Quartal> quartale) {
		return quartale.stream()
				.map(q -> scheine.getOrDefault(q, emptyList()))
				.flatMap(Collection::stream)
				.collect(Collectors.toList());
	}

	public boolean hasLeistungOnScheinArt(String gnr, Quartal quartal, ContainerType art) {
		return hasLeistungOnScheinArt(gnr, asList(quartal), art);
	}

	public boolean hasLeistungOnScheinArt(String gnr, List<Quartal> quartale, ContainerType art) {
		gnr = gnr.replace("/", "|");

		for (Quartal q : quartale) {
			for (String g : gnr.split("\\|")) {
				if (getScheine(q).stream().anyMatch(s -> s.getArt() == art && s.getLeistungen().stream().anyMatch(LeistungPredicates.gnrIn(g)))) return true;
			}
		}

		return false;
	}

	@JsonIgnore
	public Collection<Quartal> getQuartale() {
		// A live key-set view of the Scheine map, holding every quarter that has at least one
		// Schein.
		return scheine.keySet();
	}

	public ScheinLeistung getLeistung(String gnr, long index, Quartal quartal) {
		return getLeistung(gnr, index, quartal, l -> true);
	}

	/**
	 * Tries each "|" code in turn and returns the index-th match (1-based) of the first code that
	 * has that many. With "A|B" and index 2, if A occurs only once, B's second occurrence is
	 * returned. An index below 1 makes skip negative, and Stream.skip throws
	 * IllegalArgumentException.
	 */
	public ScheinLeistung getLeistung(String gnr, long index, Quartal quartal, Predicate<ScheinLeistung> filter) {
		ScheinLeistung result = null;

		for (String g : gnr.split("[|]")) {
			result = getLeistungen(quartal)
					.stream()
					.filter(filter)
					.filter(l -> l.getGnr().equals(g))
					.skip(index - 1)
					.findFirst()
					.orElse(null);

			if (result != null) break;
		}

		return result;
	}

	/**
	 * Same search order as getLeistung, matching by prefix and without a filter.
	 */
	public ScheinLeistung getLeistungBeginntMit(String gnr, long index, Quartal quartal) {
		ScheinLeistung result = null;

		for (String prefix : gnr.split("[|]")) {
			result = getLeistungen(quartal)
					.stream()
					.filter(l -> l.getGnr().startsWith(prefix))
					.skip(index - 1)
					.findFirst()
					.orElse(null);

			if (result != null) break;
		}

		return result;
	}

	/**
	 * Same as getLeistung, limited to Leistungen whose date equals date to the millisecond.
	 */
	public ScheinLeistung getLeistungAnTag(String gnr, long index, Quartal quartal, Date date) {
		ScheinLeistung result = null;

		for (String g : gnr.split("[|]")) {
			result = getLeistungen(quartal)
					.stream()
					.filter(l -> l.getGnr().equals(g) && l.getDatum().equals(date))
					.skip(index - 1)
					.findFirst()
					.orElse(null);

			if (result != null) break;
		}

		return result;
	}


	/**
	 * Groups Scheine that hold gnr by Kostenträgerkennung, takes the index-th matching Leistung
	 * within each group's combined Leistungen, and returns the first group's hit; groupingBy fixes
	 * no group order.
	 */
	public ScheinLeistung getLeistungProSchein(String gnr, long index, Quartal quartal) {
		return getScheine(quartal).stream().
				filter(LeistungPredicates.scheinHasLeistung(gnr)).
				collect(Collectors.groupingBy(Schein::getKostentraegerKennung)).
				values().
				stream().
				map(schein -> schein.stream().
						flatMap(s -> s.getLeistungen().stream()).
						filter(LeistungPredicates.gnrIn(gnr)).
						skip(index - 1).
						findFirst()).
				filter(Optional::isPresent).
				map(Optional::get).
				findFirst().
				orElse(null);
	}

	public boolean hasSchein(ContainerType art, Quartal quartal) {
		return hasSchein(art, Arrays.asList(quartal));
	}

	/**
	 * True if any Schein of any listed quarter has exactly this art.
	 */
	public boolean hasSchein(ContainerType art, List<Quartal> quartale) {
		for (Quartal q : quartale) {
			if (getScheine(q).stream().anyMatch(s -> s.getArt() == art)) return true;
		}

		return false;
	}

	/**
	 * All-quarters test: every given quarter needs at least one Schein whose Untergruppe maps to
	 * art, and with no quarters passed the result is true.
	 */
	public boolean hasScheinuntergruppe(Behandlungsart art, Quartal... quartale) {
		for (Quartal q : quartale) {
			if (getScheine(q).stream().noneMatch(s -> Behandlungsart.fromCode(s.getUntergruppe()) == art)) return false;
		}

		return true;
	}

	public int getLeistungCount(String gnr, Quartal... quartale) {
		return getLeistungCount(gnr, asList(quartale));
	}

	/**
	 * Counts Leistungen, not days: three billings of one listed code in two quarters give 3.
	 */
	public int getLeistungCount(String gnr, List<Quartal> quartale) {
		final String key = "|" + gnr + "|";

		return (int) quartale.
				stream().
				flatMap(q -> leistungen.getOrDefault(q, Collections.emptyList()).stream()).
				filter(l -> key.contains("|" + l.getGnr() + "|")).
				count();

	}

	/**
	 * The LanrSuffixPredicate is applied before the code match.
	 */
	public int getLeistungCount(String gnr, List<Quartal> quartale, LanrSuffixPredicate filter) {
		final String key = "|" + gnr + "|";

		return (int) quartale.
				stream().
				flatMap(q -> leistungen.getOrDefault(q, Collections.emptyList()).stream()).
				filter(l -> filter.matches(l)).
				filter(l -> key.contains("|" + l.getGnr() + "|")).
				count();
	}

	public int getLeistungCountFromDate(String gnr, Quartal q, Date date) {
		// An unknown quarter counts as 0; otherwise only Leistungen with exactly equal date and
		// matching code count.
		if (leistungen.get(q) == null) return 0;

		final String key = "|" + gnr + "|";

		return (int) leistungen.
				get(q).
				stream().
				filter(l -> l.getDatum().equals(date)).
				filter(l -> key.contains("|" + l.getGnr() + "|")).
				count();

	}

	public int getLeistungCountDaysAfter(String gnr, Quartal q, Date date, int days) {
		return getLeistungCountDaysAfter(gnr, asList(q), date, days);
	}

	public int getLeistungCountDaysAfter(String gnr, List<Quartal> quartale, Date date, int days) {
		final String key = "|" + gnr + "|";

		// Counts matches dated on or after date and at most days whole days later; with days 0
		// only matches on date itself, or less than 24 hours after it, count.
		long count = quartale.
				stream().
				flatMap(q -> leistungen.getOrDefault(q, Collections.emptyList()).stream()).
				filter(l -> key.contains("|" + l.getGnr() + "|")).
				filter(l -> date.getTime() <= l.getDatum().getTime() &&
						getDaysBetween(l.getDatum(), date) <= days).
				count();

		return (int) count;
	}

	/**
	 * Exact gnr and LANR match, with no "|" list support.
	 */
	public int getLeistungCountByLanr(String gnr, String lanr, Quartal q) {
		return (int) getLeistungen(q).
				stream().
				filter(l -> l.getGnr().equals(gnr) && l.getLanr().equals(lanr)).
				count();
	}

	public int getLeistungCountByLanr(String gnr, String lanr, List<Quartal> quartale) {
		return (int) quartale.
				stream().
				flatMap(q -> leistungen.getOrDefault(q, Collections.emptyList()).stream()).
				filter(l -> l.getGnr().equals(gnr) && l.getLanr().equals(lanr)).
				count();
	}

	public int getLeistungBeginntMitCount(String gnr, Quartal... quartale) {
		return getLeistungBeginntMitCount(gnr, asList(quartale));
	}

	/**
	 * Plain prefix test with a single prefix; "|" is not split here.
	 */
	public int getLeistungBeginntMitCount(String gnr, List<Quartal> quartale) {
		return (int) quartale.
				stream().
				flatMap(q -> leistungen.getOrDefault(q, Collections.emptyList()).stream()).
				filter(l -> l.getGnr().startsWith(gnr)).
				count();
	}

	/**
	 * Dauerdiagnosen come first in the concatenation, so a gesicherte Dauerdiagnose is returned
	 * before a quarter diagnosis with a matching code.
	 */
	public String getFirstDiagnose(String diag, Quartal quartal) {
		final String key = "|" + diag + "|";
		List<ScheinDiagnose> emptyList = Collections.emptyList();

		return Stream.concat(
				dauerdiagnosen.getOrDefault(quartal, emptyList).stream(),
				diagnosen.getOrDefault(quartal, emptyList).stream()
		).
				filter(d -> key.contains("|" + d.getIcdCodeClean() + "|")).
				filter(ScheinDiagnose::isGesichert).
				map(ScheinDiagnose::getIcdCodeClean).
				findFirst().
				orElse(null);
	}

	/**
	 * Same order and test as getFirstDiagnose, but returns the diagnosis object instead of its
	 * code.
	 */
	public ScheinDiagnose getDiagnose(String diag, Quartal q) {
		final String key = "|" + diag + "|";
		List<ScheinDiagnose> emptyList = Collections.emptyList();

		return Stream.concat(
				dauerdiagnosen.getOrDefault(q, emptyList).stream(),
				diagnosen.getOrDefault(q, emptyList).stream()
		).
				filter(d -> key.contains("|" + d.getIcdCodeClean() + "|")).
				filter(ScheinDiagnose::isGesichert).
				findFirst().
				orElse(null);
	}

	/**
	 * Of the given quarters holding a gesicherte matching diagnosis, returns the greatest by
	 * Quartal.compareTo, or null when there is none.
	 */
	public Quartal getAktuellstesQuartalMitDiagnose(String diag, List<Quartal> quartale) {
		final String key = "|" + diag + "|";
		List<ScheinDiagnose> emptyList = Collections.emptyList();

		return quartale.
				stream().
				filter(q -> Stream.concat(
						dauerdiagnosen.getOrDefault(q, emptyList).stream(),
						diagnosen.getOrDefault(q, emptyList).stream()
				).
						anyMatch(d -> key.contains("|" + d.getIcdCodeClean() + "|") && d.isGesichert())).
				max(Quartal::compareTo).
				orElse(null);
	}

	/**
	 * A new list with Dauerdiagnosen first and then the quarter's diagnoses; changing it leaves
	 * the stored lists as they are.
	 */
	public List<ScheinDiagnose> getDiagnosen(Quartal q) {
		List<ScheinDiagnose> emptyList = Collections.emptyList();

		return Stream.concat(
				dauerdiagnosen.getOrDefault(q, emptyList).stream(),
				diagnosen.getOrDefault(q, emptyList).stream()
		).
				collect(Collectors.toList());
	}

	/**
	 * Requires versichertenArt to be set, since equals is called on the field itself.
	 */
	public boolean isVersichertenArt(Versichertenart art) {
		return versichertenArt.equals(art.toString());
	}

	public boolean isOverWeekCount(String gnr, Quartal q, int count) {
		return isOverWeekCount(gnr, Arrays.asList(q), count);
	}

	/**
	 * Groups matching Leistungen by ScheinLeistung::getKW and checks whether any week exceeds
	 * count: with count 2, three billings in one week give true.
	 */
	public boolean isOverWeekCount(String gnr, List<Quartal> quartale, int count) {
		final String key = "|" + gnr + "|";

		return quartale.
				stream().
				flatMap(q -> leistungen.getOrDefault(q, Collections.emptyList()).stream()).
				filter(l -> key.contains("|" + l.getGnr() + "|")).
				collect(Collectors.groupingBy(ScheinLeistung::getKW, Collectors.counting())).
				values().
				stream().
				anyMatch(c -> c > count);
	}

	public boolean hasDayInterval(String gnr, Quartal q, int days) {
		return hasDayInterval(gnr, asList(q), days);
	}

	/**
	 * True when every two neighbouring billings of the codes, sorted by date, are more than days
	 * whole days apart; with days 7, gaps of 8 pass and a gap of exactly 7 fails.
	 */
	public boolean hasDayInterval(String gnr, List<Quartal> quartale, int days) {
		final String key = "|" + gnr + "|";

		List<ScheinLeistung> leistungen = quartale.
				stream().
				flatMap(q -> this.leistungen.getOrDefault(q, Collections.emptyList()).stream()).
				filter(l -> key.contains("|" + l.getGnr() + "|")).
				sorted((d1, d2) -> d1.getDatum().compareTo(d2.getDatum())).
				collect(Collectors.toList());

		// Zero or one billing has no gap to check.
		if (leistungen.size() < 2) return true;

		// Each gap is cut to whole days by long division before rounding, so 7 days and 20 hours
		// counts as 7.
		return IntStream.range(1, leistungen.size())
				.map(i -> Math.round((leistungen.get(i).getDatum().getTime() - leistungen.get(i - 1).getDatum().getTime()) / (24 * 3600 * 1000))).
						allMatch(i -> i > days);
	}

	/**
	 * Requires the quarter to have Leistungen; the prefix test is left to
	 * ScheinLeistung.hasLeistungBeginntMit.
	 */
	public boolean hasPauschale(Quartal quartal) {
		return leistungen.
				get(quartal).
				stream().
				anyMatch(l -> l.hasLeistungBeginntMit(EBM.getHausarztPauschalen()));
	}

	/**
	 * Whole days from d2 to d1, positive when d1 is later; the long division already cuts the
	 * fraction, so 47 hours gives 1.
	 */
	private int getDaysBetween(Date d1, Date d2) {
		return Math.round((d1.getTime() - d2.getTime()) / (24 * 60 * 60 * 1000));
	}

	/**
	 * True when d1 lies 0 to days whole days after d2.
	 */
	public boolean hasLeistungInDaysAfter(Date d1, Date d2, int days) {
		return 0 <= getDaysBetween(d1, d2) && getDaysBetween(d1, d2) <= days;
	}

	/**
	 * Same test as hasLeistungInDaysAfter: d1 must lie 0 to days whole days after d2.
	 */
	public boolean hasLeistungInDaysBefore(Date d1, Date d2, int days) {
		return 0 <= getDaysBetween(d1, d2) && getDaysBetween(d1, d2) <= days;
	}

	/**
	 * Each "|" segment is compared exactly with the OP-Schlüssel of every Leistung in the quarter.
	 */
	public boolean hasOPSchluessel(String opscodes, Quartal q) {
		for (String opscode : opscodes.split("[|]")) {
			if (leistungen.
					getOrDefault(q, Collections.emptyList()).
					stream().
					anyMatch(l -> l.
							getOpSchluessel().
							stream().
							anyMatch(o -> o.
									getOpSchluessel().
									equals(opscode))))
				return true;
		}

		return false;
	}

	/**
	 * Prüft ob das TSVG-Kennzeichen des Patienten der Terminart entspricht.
	 *
	 * @param tsvg tsvg
	 * @return true if tsvg
	 */
	public boolean isTsvg(Terminart tsvg) {
		// A patient without a TSVG mark matches no Terminart.
		if (this.tsvg == null) return false;
		return this.tsvg.equals(tsvg.toString());
	}

	/**
	 * Hat Patient einen Schein in einem bestimmten Quartal?
	 *
	 * @param q quartal
	 * @return true if quartal has schein
	 */
	public boolean hasScheinInQuartal(Quartal q) {
		return !getScheine(q).isEmpty();
	}

	/**
	 * Requires the quarter to have Leistungen, since leistungen.get is streamed directly.
	 */
	public boolean hasGrundPauschale(Quartal q) {
		return leistungen.
				get(q).
				stream().
				anyMatch(l -> l.hasLeistung(EBM.getGrundpauschalen()));
	}

	/**
	 * Returns the first Leistung in list order that counts as a Grundpauschale, or null.
	 */
	public ScheinLeistung getGrundPauschale(Quartal q) {
		ScheinLeistung result = null;

		if (hasGrundPauschale(q))
			result = getLeistungen(q).stream().filter(l -> l.hasLeistung(EBM.getGrundpauschalen())).findFirst().orElse(null);

		return result;
	}

	/**
	 * Checks contracts from all quarters, not from a single one.
	 */
	public boolean hasHzvVertrag(Hzv hzv) {
		return hzvVertraege.contains(hzv);
	}

	public boolean isIn21DayIntervalAfter31_2(Date abrDate, Quartal quartal)
	{
		// True if a Leistung from the KAP_312 list falls on or before abrDate and within 21 days
		// of it. The gap is a float number of days rounded to nearest: 21.4 days rounds to 21 and
		// passes, 21.6 rounds to 22 and fails.
		return getLeistungen(quartal).
				stream().
				filter(l -> KAP_312.contains("|" + l.getGnr() + "|") && !l.getDatum().after(abrDate)).
				anyMatch(l -> Math.round((abrDate.getTime() - l.getDatum().getTime()) / 86400000f) <= 21);	}

	/**
	 * Holds when gnr was billed no earlier than the first KAP_312 Leistung that lies within 21
	 * rounded days before abrDate, and no more than 21 rounded days after the last of them.
	 */
	public boolean hasLeistungIn21DayIntervalAfter31_2(Date abrDate, Quartal quartal, String gnr) {
		final String key = "|" + gnr + "|";

		// Sorted by date, so index 0 is the earliest qualifying KAP_312 Leistung and the last
		// index the latest.
		List<ScheinLeistung> chemoTherapien = getLeistungen(quartal).
				stream().
				filter(l -> KAP_312.contains("|" + l.getGnr() + "|") && !l.getDatum().after(abrDate)).
				filter(l -> Math.round((abrDate.getTime() - l.getDatum().getTime()) / 86400000f) <= 21).
				sorted(comparing(ScheinLeistung::getDatum)).
				collect(Collectors.toList());

		// Without a KAP_312 Leistung near abrDate there is no window to check.
		if (chemoTherapien.isEmpty()) return false;

		// A gnr Leistung before the latest KAP_312 date gives a negative gap and passes as long as
		// it is not before the earliest one.
		return getLeistungen(quartal).
				stream().
				filter(g -> key.contains("|" + g.getGnr() + "|")).
				filter(l -> !l.getDatum().before(chemoTherapien.get(0).getDatum())).
				anyMatch(l -> Math.round((l.getDatum().getTime() - chemoTherapien.get(chemoTherapien.size() - 1).getDatum().getTime()) / 86400000f) <= 21);
	}

}
