-- A few example rows for the stand-in tables of stubs/tomedo.sql, dated in the first quarter of the
-- current year (the import reads the current year and the two before it).

INSERT INTO public.simban3_aerzte (betriebsstaette_bsnr, betriebsstaette_bezeichnung, betriebsstaette_plz, arzt_lanr, arzt_vorname, arzt_name) VALUES
	('711234500', 'Praxis am Markt', '80331', '123456701', 'Anna', 'Berg'),
	('711234500', 'Praxis am Markt', '80331', '765432101', 'Ben', 'Kurz');

INSERT INTO public.simban3_gkv_scheine (schein_ident, betriebsstaette_bsnr, schein_jahr, schein_quartal, schein_untergruppe, schein_ausstellungsdatum, schein_kostentraeger_kennung, schein_kostentraeger_name, patient_name, patient_vorname, patient_geburtsdatum, patient_geschlecht, patient_versicherten_art, patient_ident) VALUES
	('G1', '711234500', EXTRACT(YEAR FROM current_date), 1, '00', make_date(EXTRACT(YEAR FROM current_date)::int, 1, 10), '108310400', 'AOK Bayern', 'Muster', 'Max', '1960-05-01', 'M', '1', 'P1');
INSERT INTO public.simban3_gkv_leistungen (schein_ident, leistung_datum, leistung_gnr, leistung_bsnr, leistung_abrechner_lanr, leistung_multiplikator, leistung_opschluessel, leistung_seitenlokalisationops) VALUES
	('G1', make_date(EXTRACT(YEAR FROM current_date)::int, 1, 10), '03000', '711234500', '123456701', 1, NULL, NULL),
	('G1', make_date(EXTRACT(YEAR FROM current_date)::int, 1, 12), '31101', '711234500', '765432101', 1, '5-056.40', 'R');
INSERT INTO public.simban3_gkv_diagnosen (schein_ident, isdauerdiagnose, diagnose_icd, diagnose_sicherheit) VALUES
	('G1', false, 'J06.9', 'G'),
	('G1', true, 'I10.90', 'G');

INSERT INTO public.simban3_hzv_scheine (schein_ident, betriebsstaette_bsnr, schein_jahr, schein_quartal, schein_ausstellungsdatum, vertragsidentifikator, krankenkassenik, patient_name, patient_vorname, patient_geburtsdatum, patient_ident) VALUES
	('H1', '711234500', EXTRACT(YEAR FROM current_date), 1, make_date(EXTRACT(YEAR FROM current_date)::int, 1, 11), 'AOK_BY_HZV_S15', '108310400', 'Beispiel', 'Eva', '1972-03-04', 'P2');
INSERT INTO public.simban3_hzv_leistungen (schein_ident, leistung_datum, leistung_gnr, leistung_bsnr, leistung_abrechner_lanr, leistung_multiplikator) VALUES
	('H1', make_date(EXTRACT(YEAR FROM current_date)::int, 1, 11), '0000', '711234500', '123456701', 1);

INSERT INTO public.simban3_privat_rechnungen (rechnung_ident, betriebsstaette_bsnr, druckdatum, patient_name, patient_vorname, patient_ident, patient_privatpatient, kartendaten_kassenname) VALUES
	('R1', '711234500', make_date(EXTRACT(YEAR FROM current_date)::int, 2, 1), 'Privat', 'Paul', 'P3', true, 'Private Kasse 168140000');
INSERT INTO public.simban3_privat_leistungen (rechnung_ident, leistung_datum, leistung_ziffer, leistung_bsnr, leistung_abrechner_lanr, leistung_steigerungsfaktor, kostenincent, leistung_multiplikator) VALUES
	('R1', make_date(EXTRACT(YEAR FROM current_date)::int, 2, 1), '1', '711234500', '123456701', 2.3, 1072, 1);
