-- Schema of the bundled database src/main/assets/databases/texter (library.Database: SQLiteAssetHelper
-- "texter", version 4). Tables and columns are the ones the SQL in model/ reads and writes; flags are
-- stored as text ('0'/'1', 'true'/'false') the way the models write them.
-- Rebuild the asset (see README):
--   rm -f src/main/assets/databases/texter && sqlite3 src/main/assets/databases/texter < src/main/sql/texter.sql

PRAGMA user_version = 4;

-- SettingModel: one row, id '1'; the app starts unpaid with no PIN.
CREATE TABLE settings (
	id TEXT PRIMARY KEY,
	pin TEXT,
	pin_recovery_email TEXT,
	pin_enabled TEXT,
	is_paid_ver TEXT
);
INSERT INTO settings (id, pin, pin_recovery_email, pin_enabled, is_paid_ver) VALUES ('1', '', '', 'false', 'false');

-- PinboxSettingModel: one row per private box; p_pincode is stored as "*code#".
CREATE TABLE pinbox_settings (
	p_id INTEGER PRIMARY KEY AUTOINCREMENT,
	p_pincode TEXT,
	p_email TEXT,
	p_notification_show TEXT,
	p_notification_ringtone TEXT,
	pinbox_type TEXT
);

-- NumberModel: blocked and private numbers, told apart by number_type.
CREATE TABLE blocked_numbers (
	number_id INTEGER PRIMARY KEY AUTOINCREMENT,
	number TEXT,
	name TEXT,
	number_type TEXT,
	contact_id TEXT,
	last_update_time TEXT,
	pincode_id TEXT,
	color TEXT,
	background TEXT
);

-- LogModel: messages and calls logged for blocked and private numbers.
CREATE TABLE sms_log (
	message_log_id INTEGER PRIMARY KEY AUTOINCREMENT,
	number_id TEXT,
	message TEXT,
	inbox_time TEXT,
	status TEXT,
	read TEXT,
	log_type TEXT
);

-- NewSMSModel: scheduled messages.
CREATE TABLE s_messages (
	id INTEGER PRIMARY KEY AUTOINCREMENT,
	message TEXT,
	date TEXT,
	time TEXT,
	confirm TEXT,
	status TEXT,
	created_on TEXT,
	isactive TEXT,
	next_date TEXT,
	next_time TEXT,
	ends TEXT,
	ends_on TEXT,
	ends_after TEXT,
	iteration_count TEXT,
	full_date_schedule TEXT,
	c_sent_on TEXT,
	c_responce TEXT,
	thread_id TEXT,
	repeat TEXT,
	subs_id TEXT
);

-- MessageContact: the recipients of a scheduled message.
CREATE TABLE s_message_contacts (
	id INTEGER PRIMARY KEY AUTOINCREMENT,
	message_id TEXT,
	contact_id TEXT,
	contact_name TEXT,
	contact_number TEXT
);

-- SentModel: each send of a scheduled message to one recipient (contact_id is s_message_contacts.id).
CREATE TABLE s_message_sent (
	id INTEGER PRIMARY KEY AUTOINCREMENT,
	message_id TEXT,
	contact_id TEXT,
	contact_number TEXT,
	sent_on TEXT,
	delivery_status TEXT
);

-- FrequentContactModel: how often a number was written to; frequency '-1' marks it ignored.
CREATE TABLE frequent_contacts (
	id INTEGER PRIMARY KEY AUTOINCREMENT,
	name TEXT,
	number TEXT,
	contact_id TEXT,
	last_contact_on TEXT,
	frequency TEXT
);

-- PeopleSettingModel: per-thread colour index, background and mute flag.
CREATE TABLE people_setting (
	id INTEGER PRIMARY KEY AUTOINCREMENT,
	thread_id TEXT,
	color INTEGER,
	background TEXT,
	mute_notification INTEGER DEFAULT 0
);

-- BackupModel: the backups made.
CREATE TABLE backup (
	backup_id INTEGER PRIMARY KEY AUTOINCREMENT,
	backup_name TEXT,
	message_count TEXT,
	conversation_count TEXT,
	date TEXT
);
