/* Form-server service form of the portal stand-in (PortalServer.sfServicePage): draft dialog, steps,
   field widgets, checks of what is entered (data-required, data-pattern), preview and submit. */
(function () {
    var form = document.getElementById('PGU-Form');
    var wrap = document.getElementById('shadowWrap');
    var steps = all(form, 'div.PGU-FormStep');
    var menu = all(form, 'td.PGU-FormStepMenuItem');
    var buttons = q(form, 'div.PGU-FormButtons');
    var preview = q(form, 'div.PGU-Preview');
    var kladr = document.querySelector('div.kladrWrap');
    var current = 0, kladrField = null;

    function q(el, selector) { return el.querySelector(selector); }
    function all(el, selector) { return [].slice.call(el.querySelectorAll(selector)); }
    function has(el, cls) { return el.classList.contains(cls); }
    function shown(el, on) { el.style.display = on ? 'block' : 'none'; }
    function esc(s) { var d = document.createElement('div'); d.textContent = s; return d.innerHTML; }

    function showStep(i) {
        current = i;
        steps.forEach(function (s, k) { shown(s, k === i); });
        menu.forEach(function (m, k) { m.classList.toggle('PGU-FormStepMenuItem-current', k === i); });
        shown(preview, false);
        shown(buttons, true);
        q(buttons, '[data-action=back]').style.display = i > 0 ? '' : 'none';
        q(buttons, '[data-action=preview]').style.display = i === steps.length - 1 ? '' : 'none';
    }

    /* A field's value sits in its one named element (text, textarea, file or hidden input). */
    function input(f) { return q(f, '[name]'); }
    function value(f) {
        var v = input(f).value.trim();
        return has(f, 'PGU-FieldUpload') ? v.replace(/^.*[\\\/]/, '') : v;
    }

    /* Shows the field's message: the required one only when the step is checked, the format one on input. */
    function check(f, stepCheck) {
        var v = value(f), message = '';
        if (v === '') {
            if (stepCheck && f.dataset.required) message = f.dataset.required;
        } else if (f.dataset.pattern && !new RegExp('^(?:' + f.dataset.pattern + ')$').test(v)) {
            message = f.dataset.patternMessage;
        }
        var error = q(f, 'div.PGU-FieldError');
        f.classList.toggle('PGU-Error', message !== '');
        error.textContent = message;
        shown(error, message !== '');
        return message === '';
    }

    function stepValid() {
        var valid = true;
        all(steps[current], 'div.PGU-Field').forEach(function (f) { if (!check(f, true)) valid = false; });
        return valid;
    }

    function showPreview() {
        q(preview, 'tbody').innerHTML = all(form, 'div.PGU-Field').map(function (f) {
            var v = has(f, 'PGU-CheckBox') ? (value(f) ? 'Да' : 'Нет') : value(f);
            return '<tr><td>' + esc(q(f, 'label').textContent) + '</td><td>' + esc(v) + '</td></tr>';
        }).join('');
        steps.forEach(function (s) { shown(s, false); });
        shown(buttons, false);
        shown(preview, true);
    }

    function choose(f, option) {
        var empty = has(option, 'PGU-ComboBoxOption-empty');
        var v = empty ? '' : (option.dataset.value || option.textContent);
        all(f, 'div.pgu-combobox-holder > div > div').forEach(function (o) { o.classList.remove('selected'); });
        if (!empty) option.classList.add('selected');
        q(f, 'strong.PGU-ComboBoxWatermark').textContent = empty ? '[Не выбрано]' : v;
        input(f).value = v;
        shown(q(f, 'div.pgu-combobox-holder'), false);
        check(f, false);
    }

    /* A multi-level list shows one level at a time (its paths "A / B" sit in its template): a line opens
       the level under it, a line of the last level chooses its path. */
    function showLevel(f, prefix) {
        var lines = [];
        all(q(f, 'template').content, 'div').forEach(function (d) {
            var v = d.dataset.value, next = v.indexOf(prefix) === 0 && v.slice(prefix.length).split(' / ')[0];
            if (next && lines.indexOf(next) < 0) lines.push(next);
        });
        f.dataset.prefix = prefix;
        q(f, 'div.pgu-combobox-holder > div').innerHTML = lines.map(function (line) {
            return '<div class="PGU-ComboBoxOption">' + esc(line) + '</div>';
        }).join('');
    }

    function chooseLevel(f, option) {
        var path = f.dataset.prefix + option.textContent;
        if (!all(q(f, 'template').content, 'div').some(function (d) { return d.dataset.value === path; })) return showLevel(f, path + ' / ');
        option.dataset.value = path;
        choose(f, option);
    }

    /* Copies the first group of the button's fields after the last one; ids and names get _N. */
    function cloneGroup(buttonRow) {
        var groups = all(buttonRow.parentNode, 'div.PGU-CloneGroup[data-group="' + buttonRow.dataset.group + '"]');
        var copy = groups[0].cloneNode(true), n = '_' + (groups.length + 1);
        all(copy, 'div.PGU-Field').forEach(function (f) {
            f.id += n;
            f.classList.remove('PGU-Error', 'active', 'FieldUpload-withvalue');
            all(f, 'li.active, div.selected').forEach(function (el) { el.classList.remove('active', 'selected'); });
            all(f, 'strong.PGU-ComboBoxWatermark').forEach(function (el) { el.textContent = '[Не выбрано]'; });
            all(f, 'span.address-in-one, span.PGU-FieldUploadName').forEach(function (el) { el.textContent = ''; });
            input(f).name += n;
            input(f).value = '';
            shown(q(f, 'div.PGU-FieldError'), false);
        });
        groups[groups.length - 1].after(copy);
    }

    function setAddress(f, address) {
        q(f, 'span.address-in-one').textContent = address;
        input(f).value = address;
        q(f, 'a.kladr-clear').style.display = address ? '' : 'none';
        check(f, false);
    }

    function openKladr(f) {
        kladrField = f;
        all(kladr, 'input').forEach(function (i) { i.value = ''; i.disabled = false; });
        all(kladr, 'li').forEach(function (li) { li.classList.remove('checked'); });
        shown(q(kladr, 'div.kladrManual'), false);
        shown(kladr, true);
    }

    function saveKladr() {
        function part(name, prefix) {
            var i = q(kladr, 'input[name=' + name + ']'), v = i.disabled ? '' : i.value.trim();
            return v && (prefix || '') + v;
        }
        setAddress(kladrField, [part('POST_INDEX'), part('REGION'), part('DISTRICT'), part('CITY'), part('TOWN'),
            part('STREET'), part('HOUSE', 'д. '), part('BUILDING1', 'корп. '), part('BUILDING2', 'стр. '),
            part('APARTMENT', 'кв. ')].filter(Boolean).join(', '));
        shown(kladr, false);
    }

    document.addEventListener('click', function (e) {
        var t = e.target, f = t.closest('div.PGU-Field'), a = t.closest('a'), li = t.closest('div.kladrWrap li');
        var option = t.closest('div.pgu-combobox-holder > div > div');
        if (option) return has(f, 'PGU-FieldDropdownMultiLevel') ? chooseLevel(f, option) : choose(f, option);
        if (f && has(f, 'PGU-FieldDropdown') && (has(f, 'PGU-FieldDropdownHierarchic') || t.closest('div.PGU-ComboBoxFace'))) {
            var holder = q(f, 'div.pgu-combobox-holder');
            if (has(f, 'PGU-FieldDropdownMultiLevel')) showLevel(f, '');
            return shown(holder, holder.style.display !== 'block');
        }
        if (t.closest('div.PGU-Panel-cloneButton > span')) return cloneGroup(t.closest('div.PGU-Row'));
        if (li) {
            li.classList.toggle('checked');
            li.closest('div.kladrField').querySelector('input').disabled = has(li, 'checked');
            return;
        }
        if (!a) return;
        var action = a.dataset.action;
        if (action === 'next') {
            if (stepValid()) { if (current < steps.length - 1) showStep(current + 1); else showPreview(); }
        } else if (action === 'back') {
            showStep(Math.max(current - 1, 0));
        } else if (action === 'preview') {
            if (stepValid()) showPreview();
        } else if (action === 'edit') {
            showStep(current);
        } else if (action === 'submit') {
            shown(wrap, true);
            form.submit();
        } else if (action === 'new-draft') {
            shown(document.getElementById('draftChoise'), false);
            shown(wrap, true);
            setTimeout(function () { shown(wrap, false); showStep(0); }, 300);
        } else if (has(a, 'kladr-change')) {
            openKladr(f);
        } else if (has(a, 'kladr-clear')) {
            setAddress(f, '');
        } else if (has(a, 'kladr-manual')) {
            shown(q(kladr, 'div.kladrManual'), true);
        } else if (has(a, 'kladrButtonSave')) {
            saveKladr();
        } else if (f && has(f, 'PGU-FieldRadio')) {
            all(f, 'li').forEach(function (item) { item.classList.toggle('active', item === a.parentNode); });
            input(f).value = q(a, 'label').textContent;
            check(f, false);
        } else if (f && has(f, 'PGU-CheckBox')) {
            f.classList.toggle('active');
            input(f).value = has(f, 'active') ? 'true' : '';
            check(f, false);
        } else if (f && has(f, 'PGU-FieldUpload')) {
            input(f).value = '';
            f.classList.remove('FieldUpload-withvalue');
            check(f, false);
        }
    });

    form.addEventListener('input', function (e) {
        var f = e.target.closest('div.PGU-Field');
        if (f) check(f, false);
    });

    form.addEventListener('change', function (e) {
        var f = e.target.closest('div.PGU-Field');
        if (!f) return;
        if (e.target.type === 'file') {
            f.classList.toggle('FieldUpload-withvalue', e.target.value !== '');
            q(f, 'span.PGU-FieldUploadName').textContent = value(f);
        }
        check(f, false);
    });

    setTimeout(function () {
        shown(wrap, false);
        if (form.dataset.available === 'false') shown(document.getElementById('unavailable'), true);
        else if (form.dataset.drafts === 'true') shown(document.getElementById('draftChoise'), true);
        else showStep(0);
    }, 400);
})();
