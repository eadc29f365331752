-- Stand-in for the practice system's PostgreSQL database, tables only: the tables and columns
-- that importer/TomedoImport.java reads, with the types its queries need. No rows.

CREATE TABLE public.simban3_aerzte (
	betriebsstaette_bsnr text,
	betriebsstaette_bezeichnung text,
	betriebsstaette_plz text,
	arzt_lanr text,
	arzt_titel text,
	arzt_vorname text,
	arzt_name text
);

CREATE TABLE public.simban3_gkv_scheine (
	schein_ident text,
	betriebsstaette_bsnr text,
	schein_jahr integer,
	schein_quartal integer,
	schein_tsvg_vermittlung_kontaktart text,
	schein_abrechnungs_vknr text,
	schein_kostentraeger_kennung text,
	schein_kostentraeger_abrechnungsbereich text,
	schein_kostentraeger_name text,
	schein_skt_zusatzangaben text,
	schein_ueberweiser_bsnr text,
	schein_ueberweiser_lanr text,
	schein_untergruppe text,
	schein_ausstellungsdatum date,
	schein_ueberweisung_an text,
	schein_besondere_personengruppe text,
	patient_name text,
	patient_vorname text,
	patient_geburtsdatum date,
	patient_geschlecht text,
	patient_versicherten_art text,
	patient_versicherten_id text,
	patient_strasse text,
	patient_plz text,
	patient_ort text,
	patient_ident text
);

CREATE TABLE public.simban3_gkv_leistungen (
	schein_ident text,
	leistung_datum date,
	leistung_gnr text,
	leistung_bsnr text,
	leistung_abrechner_lanr text,
	leistung_erbringer_lanr text,
	leistung_art text,
	leistung_multiplikator integer,
	leistung_opschluessel text,
	leistung_seitenlokalisationops text,
	leistung_asvteamnummer text,
	leistung_sachkosten integer
);

CREATE TABLE public.simban3_gkv_diagnosen (
	schein_ident text,
	isdauerdiagnose boolean,
	diagnose_icd text,
	diagnose_sicherheit text,
	diagnose_lokalisation text,
	diagnose_erlauterung text
);

CREATE TABLE public.simban3_hzv_scheine (
	schein_ident text,
	betriebsstaette_bsnr text,
	schein_jahr integer,
	schein_quartal integer,
	schein_ausstellungsdatum date,
	vertragsidentifikator text,
	krankenkassenik text,
	schein_kostentraeger_name text,
	patient_name text,
	patient_vorname text,
	patient_geburtsdatum date,
	patient_geschlecht text,
	patient_versicherten_art text,
	patient_versicherten_id text,
	patient_strasse text,
	patient_plz text,
	patient_ort text,
	patient_ident text
);

CREATE TABLE public.simban3_hzv_leistungen (
	schein_ident text,
	leistung_datum date,
	leistung_gnr text,
	leistung_bsnr text,
	leistung_abrechner_lanr text,
	leistung_erbringer_lanr text,
	leistung_art text,
	leistung_multiplikator integer
);

CREATE TABLE public.simban3_hzv_diagnosen (
	schein_ident text,
	isdauerdiagnose boolean,
	diagnose_icd text,
	diagnose_sicherheit text,
	diagnose_lokalisation text,
	diagnose_erlauterung text
);

CREATE TABLE public.simban3_privat_rechnungen (
	rechnung_ident text,
	betriebsstaette_bsnr text,
	druckdatum date,
	patient_name text,
	patient_vorname text,
	patient_geburtsdatum date,
	patient_geschlecht text,
	versichertennummer text,
	patient_strasse text,
	patient_plz text,
	patient_ort text,
	patient_ident text,
	patient_privatpatient boolean,
	kartendaten_kassenname text,
	kartendaten_versichertenstatus text
);

CREATE TABLE public.simban3_privat_leistungen (
	rechnung_ident text,
	leistung_datum date,
	leistung_ziffer text,
	leistung_bsnr text,
	leistung_abrechner_lanr text,
	leistung_erbringer_lanr text,
	leistung_steigerungsfaktor numeric,
	kostenincent numeric,
	leistung_multiplikator integer
);
