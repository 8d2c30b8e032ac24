-- Stand-in for the portal's Oracle databases that autotest.core.util.Inf reads and changes: the
-- schemas SIA (operators, persons, addresses, documents, contacts, sessions), MSGSRV (history of
-- the mails and SMS sent) and LK (orders, their queue and its log, FZ-210 messages), as one H2
-- database in its Oracle mode for the users pgu and msgsrv.
--
-- It holds only the tables, columns and the procedure that Inf's plain SQL names; the methods built
-- on anonymous PL/SQL blocks cannot run on H2 (README, "Databases (Inf)"), so what only they use
-- (sequences, NSI and the other schemas, sia.car, sia.account, ...) is not here.
--
-- db.properties and connections.xml open it as
--   jdbc:h2:mem:portal;MODE=Oracle;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'stubs/portal-db.sql' ...
-- H2 runs this file on every connection, so every statement is "if not exists": the first
-- connection of a JVM makes and seeds the database, later ones find it as the earlier calls left it.
--
-- Inf looks for codes and notices in MSGSRV within a window such as "sysdate - 1/24/3". H2 divides
-- integers as integers (1/24/3 = 0), so there the window starts now, not 20 minutes ago; the rows
-- that the lookups are meant to find are stamped a day ahead (SYSDATE + 1), which is inside the
-- window on either database. Rows stamped in the past are found only by the counts of the day.

CREATE USER IF NOT EXISTS pgu PASSWORD 'pgu' ADMIN;
CREATE USER IF NOT EXISTS msgsrv PASSWORD 'msgsrv' ADMIN;
CREATE SCHEMA IF NOT EXISTS sia;
CREATE SCHEMA IF NOT EXISTS msgsrv;
CREATE SCHEMA IF NOT EXISTS lk;

-- SIA ------------------------------------------------------------------------------------------

CREATE TABLE IF NOT EXISTS sia.document_type (doc_type_id NUMBER(19) PRIMARY KEY, name VARCHAR2(200)) AS VALUES
    (1, 'Паспорт гражданина РФ'),
    (5, 'Свидетельство о рождении'),
    (10, 'Миграционная карта');

CREATE TABLE IF NOT EXISTS sia.document (document_id NUMBER(19) PRIMARY KEY,
        doc_type_id NUMBER(19) REFERENCES sia.document_type (doc_type_id), series VARCHAR2(20),
        docno VARCHAR2(30), issue_date DATE, issue_org_place VARCHAR2(500)) AS VALUES
    (401, 1, '4510', '123456', DATE '2012-03-15', 'ОВД района Тестовый'),
    (402, 1, '4601', '654321', DATE '2015-07-01', 'ОВД района Северный'),
    (404, 10, 'МК01', '7654321', DATE '2020-02-10', null);

CREATE TABLE IF NOT EXISTS sia.address (address_id NUMBER(19) PRIMARY KEY, adr_index VARCHAR2(6)) AS VALUES
    (301, '101000'),
    (302, '190000');

-- addr_level 1 region, 2 district, 3 city, 4 street, 5 house, 6 housing, 7 building, 8 apartment
CREATE TABLE IF NOT EXISTS sia.addr_level (address_id NUMBER(19) REFERENCES sia.address (address_id),
        addr_level NUMBER(2), name VARCHAR2(200)) AS VALUES
    (301, 1, 'Тестовая обл.'), (301, 2, 'Тестовый р-н'), (301, 3, 'Тестовск'), (301, 4, 'Садовая'),
    (301, 5, '12'), (301, 6, '2'), (301, 7, '3'), (301, 8, '45'),
    (302, 1, 'Северная обл.'), (302, 3, 'Северск');

CREATE TABLE IF NOT EXISTS sia.person (person_id NUMBER(19) PRIMARY KEY, lastname VARCHAR2(100),
        firstname VARCHAR2(100), middlename VARCHAR2(100), snils VARCHAR2(14), inn VARCHAR2(12),
        registr_addr_id NUMBER(19) REFERENCES sia.address (address_id),
        document_id NUMBER(19) REFERENCES sia.document (document_id),
        migr_card_id NUMBER(19) REFERENCES sia.document (document_id)) AS VALUES
    (201, 'Иванов', 'Пётр', 'Сергеевич', '101-101-101 01', '770000000101', 301, 401, 404),
    (202, 'Смирнова', 'Анна', 'Игоревна', '102-102-102 02', '780000000202', 302, 402, null),
    (203, 'Петров', 'Олег', 'Ильич', '103-103-103 03', null, null, null, null);

CREATE TABLE IF NOT EXISTS sia.operator (user_id NUMBER(19) PRIMARY KEY,
        person_id NUMBER(19) REFERENCES sia.person (person_id), user_login VARCHAR2(100),
        user_pwd VARCHAR2(100), activation_code VARCHAR2(20), status VARCHAR2(10),
        secret_question VARCHAR2(200), secret_anwer_hash VARCHAR2(100)) AS VALUES
    (101, 201, '101-101-101 01', 'Wq3nOe1x4hsQZ0Yb8rGvLA==', '4821', 'A', 'Кличка собаки', 'p0Zz6x5mBmQ6yRZ1tq7S4w=='),
    (102, 202, '102-102-102 02', 'Wq3nOe1x4hsQZ0Yb8rGvLA==', '1175', 'A', 'Кличка собаки', 'p0Zz6x5mBmQ6yRZ1tq7S4w=='),
    (103, 203, '103-103-103 03', 'Wq3nOe1x4hsQZ0Yb8rGvLA==', '7391', 'N', null, null);

-- contact_type EML e-mail, MBT mobile phone; status S confirmed
CREATE TABLE IF NOT EXISTS sia.contact (contact_id NUMBER(19) PRIMARY KEY, contact_type VARCHAR2(3),
        contact_data VARCHAR2(200), status VARCHAR2(1), deleted NUMBER(1)) AS VALUES
    (501, 'EML', 'ivanov.old@mail.example', 'S', 1),
    (502, 'EML', 'ivanov@mail.example', 'S', 0),
    (503, 'MBT', '+7(900)1010101', 'S', null),
    (504, 'EML', 'smirnova@mail.example', 'S', null),
    (505, 'EML', 'petrov@mail.example', 'S', null),
    (506, 'MBT', '+7(900)3030303', 'S', null);

CREATE TABLE IF NOT EXISTS sia.person_contact (person_id NUMBER(19) REFERENCES sia.person (person_id),
        contact_id NUMBER(19) REFERENCES sia.contact (contact_id)) AS VALUES
    (201, 501), (201, 502), (201, 503), (202, 504), (203, 505), (203, 506);

-- the first column is what getActiveTokenBySnils returns
CREATE TABLE IF NOT EXISTS sia.active_session (token VARCHAR2(64),
        user_id NUMBER(19) REFERENCES sia.operator (user_id), valid_until DATE) AS VALUES
    ('4f1c2a9e-101', 101, SYSDATE + 1),
    ('7d0b5e31-102', 102, SYSDATE + 1);

CREATE TABLE IF NOT EXISTS sia.useractstatus (user_id NUMBER(19) REFERENCES sia.operator (user_id)) AS VALUES
    (101), (102);

CREATE TABLE IF NOT EXISTS sia.user_authority (id NUMBER(19) PRIMARY KEY,
        r_user NUMBER(19) REFERENCES sia.operator (user_id)) AS VALUES
    (601, 102);

CREATE TABLE IF NOT EXISTS sia.user_authority_param (
        r_user_authority NUMBER(19) REFERENCES sia.user_authority (id)) AS VALUES
    (601);

CREATE TABLE IF NOT EXISTS sia.staff_unit (r_person NUMBER(19) REFERENCES sia.person (person_id)) AS VALUES
    (202);

-- Removes the operator with its orders (and their queue rows), its person, the person's contacts,
-- registration address and documents;
-- deleteUserFromDB removes the rows that refer to the operator first.
CREATE ALIAS IF NOT EXISTS sia.deleteoperatorfull AS $$
void deleteOperatorFull(java.sql.Connection c, int userId) throws java.sql.SQLException {
    Object[] p = {-1L, -1L, -1L, -1L};
    java.util.List<Object> contacts = new java.util.ArrayList<Object>();
    try (java.sql.PreparedStatement s = c.prepareStatement("select p.person_id, p.registr_addr_id, p.document_id,"
            + " p.migr_card_id, pc.contact_id from sia.operator o join sia.person p on o.person_id = p.person_id"
            + " left join sia.person_contact pc on pc.person_id = p.person_id where o.user_id = ?")) {
        s.setInt(1, userId);
        java.sql.ResultSet r = s.executeQuery();
        while (r.next()) {
            for (int i = 0; i < 4; i++) p[i] = r.getObject(i + 1);
            if (r.getObject(5) != null) contacts.add(r.getObject(5));
        }
    }
    java.util.List<Object[]> steps = new java.util.ArrayList<Object[]>();
    for (String table : new String[] {"lk.sc_queue", "lk.sc_queue_log"}) {
        steps.add(new Object[] {"delete from " + table + " where order_id in (select order_id from lk.order_hist where user_id = ?)", userId});
    }
    steps.add(new Object[] {"delete from lk.order_hist where user_id = ?", userId});
    steps.add(new Object[] {"delete from sia.operator where user_id = ?", userId});
    steps.add(new Object[] {"delete from sia.person_contact where person_id = ?", p[0]});
    for (Object id : contacts) steps.add(new Object[] {"delete from sia.contact where contact_id = ?", id});
    steps.add(new Object[] {"delete from sia.person where person_id = ?", p[0]});
    steps.add(new Object[] {"delete from sia.addr_level where address_id = ?", p[1]});
    steps.add(new Object[] {"delete from sia.address where address_id = ?", p[1]});
    steps.add(new Object[] {"delete from sia.document where document_id in (?, ?)", p[2], p[3]});
    for (Object[] step : steps) {
        try (java.sql.PreparedStatement s = c.prepareStatement((String) step[0])) {
            for (int i = 1; i < step.length; i++) s.setObject(i, step[i]);
            s.executeUpdate();
        }
    }
}
$$;

-- MSGSRV ---------------------------------------------------------------------------------------

CREATE TABLE IF NOT EXISTS msgsrv.msg_mail_history (mail_history_id NUMBER(19) PRIMARY KEY,
        mail_history_to_addr VARCHAR2(200), mail_history_subject VARCHAR2(200),
        mail_history_text VARCHAR2(4000), mail_history_created DATE) AS VALUES
    (1, 'petrov@mail.example', 'Код подтверждения адреса электронной почты',
        'Ваш код подтверждения: 418275. Введите его на странице подтверждения адреса.', SYSDATE + 1),
    (2, 'petrov@mail.example', 'Подтверждение контактных данных',
        '<p><span>Код подтверждения:</span>&nbsp;<b>593024</b></p>', SYSDATE + 1),
    (3, 'petrov@mail.example', 'Код восстановления пароля на портале государственных услуг',
        '<p><span>Код для восстановления пароля:</span><br><br><b>860413</b></p>', SYSDATE + 1),
    (4, 'petrov@mail.example', 'Авторизация в ЛК',
        '<p><span>Вы авторизовались в Личном кабинете портала.</span><br></p>', SYSDATE + 1),
    (5, 'petrov@mail.example', 'Изменение пароля',
        '<p><span>Вы изменили пароль на портале государственных услуг.</span><br></p>', SYSDATE + 1),
    (6, 'ivanov@mail.example', 'Код подтверждения адреса электронной почты',
        'Ваш код подтверждения: 300517. Введите его на странице подтверждения адреса.', SYSDATE - 2);

CREATE TABLE IF NOT EXISTS msgsrv.msg_sms_history (sms_history_id NUMBER(19) PRIMARY KEY,
        sms_history_phone_number VARCHAR2(20), sms_history_text VARCHAR2(1000),
        sms_history_created DATE) AS VALUES
    (1, '79003030303', 'Код подтверждения: 602817', SYSDATE + 1),
    (2, '79003030303', 'Код для восстановления пароля: 775140', SYSDATE + 1),
    (3, '79003030303', 'Вы авторизовались в Личном кабинете', SYSDATE + 1),
    (4, '79003030303', 'Вы изменили пароль', SYSDATE + 1);

-- LK -------------------------------------------------------------------------------------------

CREATE TABLE IF NOT EXISTS lk.order_hist (order_id NUMBER(19) PRIMARY KEY,
        user_id NUMBER(19) REFERENCES sia.operator (user_id), eservice_id NUMBER(19),
        reestr_id NUMBER(19), request_date DATE, smev_message_id VARCHAR2(64)) AS VALUES
    (7001, 103, 10000001, 10000101, SYSDATE - 2, 'c3f1a0de-7001'),
    (7002, 103, 10000001, 10000101, SYSDATE - 1, 'c3f1a0de-7002'),
    (7003, 103, 10000002, 10000201, SYSDATE - 1, null);

CREATE TABLE IF NOT EXISTS lk.sc_queue (order_id NUMBER(19) REFERENCES lk.order_hist (order_id),
        sc_queue_message VARCHAR2(4000)) AS VALUES
    (7002, 'Заявление ожидает отправки в ведомство');

CREATE TABLE IF NOT EXISTS lk.sc_queue_log (order_id NUMBER(19) REFERENCES lk.order_hist (order_id),
        scq_log_message VARCHAR2(4000), scq_log_error VARCHAR2(1)) AS VALUES
    (7001, 'Заявление передано в ведомство', 'N'),
    (7001, 'Ведомство отклонило запрос: неверный формат сведений', 'Y');

CREATE TABLE IF NOT EXISTS lk.fz210_message (fz210_msg_id NUMBER(19) PRIMARY KEY,
        state_structure_place_name VARCHAR2(500), visit_date DATE, required_docs VARCHAR2(2000),
        last_name VARCHAR2(100), first_name VARCHAR2(100), middle_name VARCHAR2(100),
        email VARCHAR2(200), phone VARCHAR2(20), text VARCHAR2(4000)) AS VALUES
    (9001, 'Отдел приёма № 3', DATE '2030-05-20', 'Паспорт, СНИЛС', 'Петров', 'Олег', 'Ильич',
        'petrov@mail.example', '+7(900)3030303', 'Просим прийти с документами в указанный день.');
