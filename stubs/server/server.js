// Stand-in for the taxi dispatch server (central API, city API, socket service), which can't be had here.
// It serves what the app sends and reads (see PROTOCOL.md) from the data in data.json, plus /dispatch/* for tests.
'use strict';
const fs = require('fs'), path = require('path'), http = require('http'), https = require('https');
const zlib = require('zlib'), crypto = require('crypto'), qs = require('querystring');
const DATA = process.env.STANDIN_DATA || path.join(__dirname, 'data.json');
const xml = fs.readFileSync(path.join(__dirname, '../../src/main/res/values/strings.xml'), 'utf8');
const res_str = n => { const m = xml.match(new RegExp('<string name="' + n + '"[^>]*>([^<]*)</string>')); if (!m) throw new Error('strings.xml has no ' + n); return m[1].trim(); };
const API_ID = res_str('api_id'), API_KEY = res_str('api_key');

let D, S; // D: the data file, S: what happened since the last reset
function reset() {
	D = JSON.parse(fs.readFileSync(DATA, 'utf8'));
	S = { off: {}, ref: {}, tracks: [], uploads: [], files: {}, log: [] };
	for (const d of D.drivers) Object.assign(d, { sock: null, park: 0, status: 1, since: now(), gps: null, radius: [0, 0] });
	// past orders move by whole months so the newest falls in the current month (history and statistics by period)
	const past = D.orders.filter(o => [6, 7].includes(+o.status_id)), mon = s => +s.slice(0, 4) * 12 + +s.slice(5, 7) - 1, t = new Date();
	const sh = t.getFullYear() * 12 + t.getMonth() - Math.max(...past.map(o => mon(o.createtime)));
	for (const o of past) for (const k of ['createtime', 'prdatetime']) { const x = new Date(o[k].replace(' ', 'T')); x.setMonth(x.getMonth() + sh); o[k] = dt(x); }
	D.orders.forEach(fill);
}
const now = () => Math.floor(Date.now() / 1000);
const p2 = n => String(n).padStart(2, '0');
const dt = (t = new Date()) => t.getFullYear() + '-' + p2(t.getMonth() + 1) + '-' + p2(t.getDate()) + ' ' + p2(t.getHours()) + ':' + p2(t.getMinutes()) + ':' + p2(t.getSeconds());
const md5 = s => crypto.createHash('md5').update(s).digest('hex');
const byKey = k => D.drivers.find(d => d.client_key === k);
const byClient = id => D.drivers.find(d => d.client_id == id);
const car = id => D.cars.find(c => c.id == id);
const order = id => D.orders.find(o => o.id == id);
const online = () => D.drivers.filter(d => d.sock && d.sock.connected);
const active = d => D.orders.find(o => o.driver_client_id == d.client_id && [4, 5, 11].includes(o.status_id));
const city = d => D.cities.find(c => c.city_id == d.city_id);
const STATUS = { 0: 'search', 1: 'search', 2: 'wait', 3: 'search', 4: 'accept', 5: 'arrive', 11: 'ride', 7: 'complite' };
const km = (a, b, c, d) => { const r = Math.PI / 180, x = Math.sin((c - a) * r / 2) ** 2 + Math.cos(a * r) * Math.cos(c * r) * Math.sin((d - b) * r / 2) ** 2; return 12742 * Math.asin(Math.sqrt(x)); };
const enc = v => { v = v < 0 ? ~(v << 1) : v << 1; let s = ''; for (; v >= 0x20; v >>= 5) s += String.fromCharCode((0x20 | (v & 0x1f)) + 63); return s + String.fromCharCode(v + 63); };
function polyline(pts) { // Google polyline, 1e-5
	let s = '', pa = 0, po = 0;
	for (const [a, b] of pts) { const la = Math.round(a * 1e5), lo = Math.round(b * 1e5); s += enc(la - pa) + enc(lo - po); pa = la; po = lo; }
	return s;
}
const points = o => ['', '2', '3', '4', '5'].map(n => [+o['la' + n], +o['lo' + n]]).filter(p => p[0] > 0);

// An order gets every field the app reads; distance, route, options cost and cost are worked out from its points and tariff.
function fill(o) {
	const t = dt();
	const def = { status_id: 1, car_id: 0, pr: 0, prdatetime: o.createtime || t, createtime: t, changedate: o.createtime || t, phone: '', comm: '', cost_bn: '0', bn: '0', cost_action: '0', action_id: '0',
		tariff: '1', j_uslugi: '', parkid: '0', parkid_fin: '0', zagorod: '0', thecity: '1', delivery: '0', who_create: '0', distance_gorod: '0', distance_zagorod: '0', driver_client_id: 0 };
	for (const n of ['', '2', '3', '4', '5']) Object.assign(def, { ['adres' + n]: '', ['la' + n]: '0', ['lo' + n]: '0' });
	for (const k in def) if (o[k] === undefined) o[k] = def[k];
	o.id = +o.id || Math.max(1000, ...D.orders.map(x => +x.id || 0)) + 1;
	o.status_id = +o.status_id; o.car_id = +o.car_id;
	const pts = points(o);
	if (o.distance === undefined) o.distance = pts.slice(1).reduce((s, p, i) => s + km(...pts[i], ...p), 0).toFixed(3);
	if (o.route_geometry === undefined) o.route_geometry = pts.length > 1 ? polyline(pts) : '';
	if (o.jtariff === undefined) o.jtariff = String(o.tariff);
	if (o.podacha === undefined) o.podacha = String(String(o.j_uslugi).split('-').reduce((s, id) => s + +((D.options.find(x => x.id == id) || {}).cost || 0), 0));
	if (o.cost === undefined) {
		const rows = D.tariff_costs.filter(c => c.tariff_id == o.tariff);
		const c = rows.find(c => c.park_id == (o.zagorod == 1 ? -1 : o.parkid)) || rows.find(c => c.park_id == (o.zagorod == 1 ? -1 : 0));
		let cost = c ? +c.posadkacost + Math.max(0, o.distance - c.freekm) * c.kmcost : 0;
		const hm = String(o.prdatetime).slice(11, 16);
		for (const a of D.tariff_adds.filter(a => a.tarif_id == o.tariff && (a.start_time <= a.end_time ? hm >= a.start_time && hm < a.end_time : hm >= a.start_time || hm < a.end_time)))
			cost += +a.cost + cost * a.percent / 100;
		o.cost = String(Math.round(cost + +o.podacha));
	}
	o.status = STATUS[o.status_id] || 'cancel';
	return o;
}
// What one driver is sent: the order plus the way from the driver's position to its start.
function view(o, d) {
	const v = Object.assign({}, o);
	if (d.gps && +o.la > 0) {
		const dist = km(d.gps.la, d.gps.lo, +o.la, +o.lo);
		v.before_time_sec = Math.round(dist / 30 * 3600); // 30 km/h in town
		v.before_geometry = polyline([[d.gps.la, d.gps.lo], [+o.la, +o.lo]]);
	} else Object.assign(v, { before_time_sec: 0, before_geometry: '' });
	return v;
}

// ---- socket.io ----
function out(d, ev, ...args) {
	if (!d.sock || !d.sock.connected) return;
	d.sock.emit(ev, ...args);
	logS('out', d, ev, args);
}
function logS(dir, d, ev, args) {
	S.log.push({ t: now(), dir, client_id: d ? d.client_id : 0, ev, args });
	if (S.log.length > 500) S.log.shift();
}
function jparks() {
	const j = { 0: [] };
	for (const p of D.parks) j[p.id] = [];
	for (const d of online().filter(d => d.car_id).sort((a, b) => a.since - b.since)) {
		const c = car(d.car_id), e = { i: d.car_id, c: c.ch, p: c.poz, t: Math.floor((now() - d.since) / 60), s: d.status };
		if (d.gps) Object.assign(e, { la: d.gps.la, lo: d.gps.lo, ang: d.gps.ang });
		(j[d.park] || j[0]).push(e);
	}
	return zlib.gzipSync(JSON.stringify(j)).toString('base64');
}
function parks() { const j = jparks(); for (const d of online()) out(d, 'jparks', j); }
function who() { const n = online().length; for (const d of online()) out(d, 'who', n); }
function carStatus(d) {
	out(d, 'driver_car_status', d.penalty ? { park: -1, park_status: 4, penalty_id: d.penalty.id, penalty_cause_id: d.penalty.cause_id }
		: { park: d.park, park_status: d.status, penalty_id: 0, penalty_cause_id: 0 });
}
function setPlace(d, park, status) {
	if (d.park != park) d.since = now();
	d.park = park; d.status = status;
	carStatus(d); parks();
}
const carOk = (d, id) => d.cars.includes(+id) && car(id) && !['4', '7', '8'].includes(String(car(id).status));
function eligible(d, o) {
	if (!d.car_id || d.status == 3 || d.status == 5 || d.penalty || active(d) || (S.ref[o.id] || []).includes(d.client_id)) return false;
	return !(d.radius[0] == 1 && d.gps && +o.la > 0 && km(d.gps.la, d.gps.lo, +o.la, +o.lo) * 1000 > d.radius[1]);
}
// A waiting order goes to its car if it names one, else to the first free car in its park's queue, else to every driver online.
function offer(o) {
	let d = o.car_id ? online().find(x => x.car_id == o.car_id && !active(x)) : null;
	if (!o.car_id && o.parkid > 1) d = online().filter(x => x.park == o.parkid && x.status == 1 && eligible(x, o)).sort((a, b) => a.since - b.since)[0];
	if (d) { o.status_id = 2; o.car_id = d.car_id; fill(o); return out(d, 'driver_jorder', view(o, d)); }
	if (o.car_id) return;
	o.status_id = 1; fill(o);
	for (const x of online().filter(x => eligible(x, o))) { S.off[o.id] = [...new Set([...(S.off[o.id] || []), x.client_id])]; out(x, 'driver_jorder_online', view(o, x)); }
}
function offersFor(d) {
	for (const o of D.orders.filter(o => o.status_id == 1 || o.status_id == 2)) {
		if (o.car_id == d.car_id) { o.status_id = 2; fill(o); out(d, 'driver_jorder', view(o, d)); }
		else if (!o.car_id && o.status_id == 1 && eligible(d, o)) { S.off[o.id] = [...new Set([...(S.off[o.id] || []), d.client_id])]; out(d, 'driver_jorder_online', view(o, d)); }
	}
}
function withCar(d) {
	const c = car(d.car_id);
	carStatus(d);
	out(d, 'driver_mytarif', { jtarif: c.jtariff, tariff: c.tariff });
	parks();
	const o = active(d);
	if (o) out(d, 'driver_jorder', view(o, d)); else offersFor(d);
}
function dropOffers(o, but) { for (const x of online()) if (x !== but && (S.off[o.id] || []).includes(x.client_id)) out(x, 'driver_order_delete', o.id); delete S.off[o.id]; }
function free(d) { d.status = 1; d.park = 0; d.since = now(); carStatus(d); parks(); offersFor(d); }
// Cancel by the dispatcher or the client (status 6, 13 …): the driver holding or offered it is told, other offers withdrawn.
function cancel(o, st) {
	const d = o.driver_client_id ? byClient(o.driver_client_id) : o.status_id == 2 ? online().find(x => x.car_id == o.car_id) : null;
	const held = [4, 5, 11].includes(o.status_id);
	o.status_id = st; o.changedate = dt(); fill(o);
	if (d) { out(d, 'driver_order_cancel', { id: o.id, status_id: st }); if (held) free(d); }
	dropOffers(o, d);
}
function refuse(d, id) {
	const o = order(id);
	out(d, 'driver_order_cancel', { id: +id, status_id: 12 });
	if (!o) return;
	S.ref[o.id] = [...(S.ref[o.id] || []), d.client_id];
	const held = o.driver_client_id == d.client_id && [4, 5, 11].includes(o.status_id);
	if (held || (o.status_id == 2 && o.car_id == d.car_id)) {
		Object.assign(o, { status_id: 1, car_id: 0, driver_client_id: 0, changedate: dt() });
		if (held) free(d);
		offer(o);
	}
}
// arrive / ride / complete: the order moves on if it is this driver's and in a state that allows it; the driver always gets its current state.
function step(d, id, from, to, extra) {
	const o = order(id);
	if (!o || o.driver_client_id != d.client_id) return out(d, 'driver_order_cancel', { id: +id, status_id: o ? 10 : 15 });
	if (!from.includes(o.status_id)) {
		if (o.status_id != to && ![4, 5, 11, 7].includes(o.status_id)) return out(d, 'driver_order_cancel', { id: o.id, status_id: o.status_id });
		return out(d, 'driver_jorder', view(o, d));
	}
	Object.assign(o, { status_id: to, changedate: dt() }, extra || {});
	fill(o);
	out(d, 'driver_jorder', view(o, d));
	return true;
}
const on = (sock, ev, fn) => sock.on(ev, (...a) => { if (sock.d && sock.d.sock === sock) fn(sock.d, ...a); });
function socket(sock) {
	sock.use((p, next) => { logS('in', sock.d, p[0], p.slice(1)); next(); });
	sock.on('driver_join', ck => {
		const d = byKey(String(ck));
		if (!d) return sock.emit('disallowlogin');
		d.sock = sock; sock.d = d;
		out(d, 'driver_joined');
		out(d, 'balance', { client_id: d.client_id, balance: d.balance });
		if (d.tech) out(d, 'driver_tech_state', d.tech);
		if (carOk(d, d.car_id)) withCar(d); else { d.car_id = 0; out(d, 'need_car_select'); }
		who();
	});
	sock.on('disconnect', () => { if (sock.d && sock.d.sock === sock) { sock.d.sock = null; parks(); who(); } });
	on(sock, 'driver_bye', d => { d.sock = null; d.park = 0; d.status = 1; parks(); who(); });
	on(sock, 'driver_set_car', (d, id) => {
		if (!carOk(d, id)) return out(d, 'driver_info', { error: 1, message: 'Автомобиль недоступен' });
		d.car_id = +id; d.park = 0; d.status = 1; d.since = now();
		out(d, 'driver_joined'); // the driver is online again with this car (need_car_select took the app off)
		withCar(d);
	});
	on(sock, 'driver_gps', (d, la, lo, alt, speed, sat, ang, state, tarif, tcost, sum, dist, park) => {
		const moved = !d.gps || d.gps.park != park;
		d.gps = { la: +la, lo: +lo, ang: +ang, speed: +speed, state: +state, park: +park, t: now() };
		if (moved) parks(); // a car that entered or left a park is shown to all
	});
	on(sock, 'driver_radius', (d, onoff, m) => { d.radius = [+onoff, +m]; });
	on(sock, 'driver_park_ready', (d, p) => {
		if (!D.parks.find(x => x.id == p && x.city_id == d.city_id)) return out(d, 'driver_info', { error: 1, message: 'Стоянка не найдена' });
		setPlace(d, +p, 1);
	});
	on(sock, 'driver_park_coffe', d => setPlace(d, d.park, 2));
	on(sock, 'driver_park_uncoffe', d => setPlace(d, d.park, 1));
	on(sock, 'driver_park_home', d => setPlace(d, 0, 3));
	on(sock, 'driver_park_busy', d => setPlace(d, 0, 5));
	on(sock, 'driver_order_accept', (d, id, min) => {
		const o = order(id);
		if (!o || ![1, 2, 3].includes(o.status_id) || (o.car_id && o.car_id != d.car_id) || active(d) || !d.car_id) {
			out(d, 'driver_info', { error: 100, message: 'Заказ уже недоступен' });
			return out(d, 'driver_order_delete', +id);
		}
		if (d.balance < city(d).min_balance) return out(d, 'driver_info', { error: 120, message: 'Пополните счет' });
		Object.assign(o, { status_id: 4, car_id: d.car_id, driver_client_id: d.client_id, accept_min: +min, changedate: dt() });
		fill(o);
		out(d, 'driver_jorder', view(o, d));
		dropOffers(o, d);
		setPlace(d, 0, 6);
	});
	on(sock, 'driver_order_arrive', (d, id) => step(d, id, [4], 5));
	on(sock, 'driver_order_ride', (d, id) => step(d, id, [4, 5], 11));
	on(sock, 'driver_order_complete', (d, id, cost, dist) => {
		if (!step(d, id, [4, 5, 11], 7, { cost: String(cost), distance: String(dist), completetime: dt() })) return;
		d.balance = Math.round((d.balance - cost * city(d).commission / 100) * 100) / 100;
		out(d, 'balance', { client_id: d.client_id, balance: d.balance });
		free(d);
	});
	on(sock, 'driver_order_refuse', refuse);
	on(sock, 'driver_order_cancel', refuse);
	on(sock, 'driver_order_sync', (d, id) => {
		const o = order(id);
		if (!o) return out(d, 'driver_jorder', { id: +id, status_id: 15, status: 'cancel', car_id: d.car_id });
		const mine = o.driver_client_id == d.client_id || (o.status_id == 2 && o.car_id == d.car_id);
		out(d, 'driver_jorder', mine ? view(o, d) : Object.assign(view(o, d), { status_id: (S.ref[o.id] || []).includes(d.client_id) ? 12 : 10, status: 'cancel' }));
	});
	on(sock, 'driver_chat_send_message', (d, m) => {
		try { m = typeof m === 'string' ? JSON.parse(m) : m; } catch (e) { return; }
		const g = D.chat.groups.find(g => g.id == m.group_id);
		if (g && member(g, d)) chat(g, d.client_id, m);
	});
	on(sock, 'driver_tech_state', d => {
		if (!d.tech) return;
		if (['wait_photo', 'wait', 'fail', 'no_answer'].includes(d.tech.state)) d.tech.state = 'check';
		out(d, 'driver_tech_state', d.tech);
	});
	on(sock, 'driver_gps_tracker', (d, t) => { try { out(d, 'driver_gps_tracker', track(JSON.parse(t))); } catch (e) { } });
}
const member = (g, d) => g.members === 'all' || g.members.includes(d.client_id);
function chat(g, cid, m) {
	const msg = { id: Math.max(0, ...D.chat.messages.map(x => x.id)) + 1, group_id: g.id, client_id: cid, message: String(m.message || ''), payload: m.payload || '',
		payload_type: m.payload_type || 'text', datetime: dt(), sent: 1, read: 0, fixed: m.fixed ? 1 : 0 };
	D.chat.messages.push(msg);
	for (const d of online()) if (member(g, d)) out(d, 'chat_send_message', msg);
	return msg;
}
function track(t) {
	const i = S.tracks.findIndex(x => x.driver_id == t.driver_id && x.track_id == t.track_id);
	t.received = now();
	if (i >= 0) S.tracks[i] = t; else S.tracks.push(t);
	return +t.track_id;
}

// ---- HTTP ----
const send = (res, o, code = 200, type = 'application/json; charset=utf-8') => { res.writeHead(code, { 'Content-Type': type }); res.end(typeof o === 'object' && !Buffer.isBuffer(o) ? JSON.stringify(o) : o); };
const ok = (res, r) => send(res, { error: 0, response: r });
const err = (res, n, msg) => send(res, { error: n, error_msg: msg });
function body(req) { return new Promise(r => { const a = []; req.on('data', c => a.push(c)); req.on('end', () => r(Buffer.concat(a))); }); }
function multipart(buf, ct) {
	const b = Buffer.from('--' + ct.split('boundary=')[1].trim()), parts = {};
	for (let i = buf.indexOf(b), j; i >= 0 && (j = buf.indexOf(b, i + b.length)) >= 0; i = j) {
		const p = buf.slice(i + b.length + 2, j - 2), h = p.indexOf('\r\n\r\n'), name = (p.slice(0, h).toString().match(/name="([^"]*)"/) || [])[1];
		if (name) parts[name] = p.slice(h + 4);
	}
	return parts;
}
let crcT;
function crc(b) { crcT = crcT || [...Array(256)].map((_, n) => { for (let k = 0; k < 8; k++) n = n & 1 ? 0xedb88320 ^ (n >>> 1) : n >>> 1; return n >>> 0; }); let c = ~0; for (const x of b) c = crcT[(c ^ x) & 255] ^ (c >>> 8); return (~c) >>> 0; }
function png(w, rgb) { // a w×w square in one colour
	const row = Buffer.concat([Buffer.from([0]), ...Array(w).fill(Buffer.from(rgb))]);
	const chunk = (t, d) => { const l = Buffer.alloc(4), c = Buffer.alloc(4), td = Buffer.concat([Buffer.from(t), d]); l.writeUInt32BE(d.length); c.writeUInt32BE(crc(td)); return Buffer.concat([l, td, c]); };
	const hd = Buffer.alloc(13); hd.writeUInt32BE(w, 0); hd.writeUInt32BE(w, 4); hd[8] = 8; hd[9] = 2;
	return Buffer.concat([Buffer.from([137, 80, 78, 71, 13, 10, 26, 10]), chunk('IHDR', hd), chunk('IDAT', zlib.deflateSync(Buffer.concat(Array(w).fill(row)))), chunk('IEND', Buffer.alloc(0))]);
}
function period(p) {
	const t = new Date(), y = t.getFullYear(), m = t.getMonth();
	const r = p === 'day' ? [new Date(y, m, t.getDate()), new Date(y, m, t.getDate(), 23, 59, 59)]
		: p === 'current_month' ? [new Date(y, m, 1), new Date(y, m + 1, 0, 23, 59, 59)] : p === 'previous_month' ? [new Date(y, m - 1, 1), new Date(y, m, 0, 23, 59, 59)] : null;
	return r && r.map(x => dt(x));
}
const inP = (s, r) => s >= r[0] && s <= r[1];
function stats(d, p) {
	const r = period(p), os = D.orders.filter(o => o.driver_client_id == d.client_id && inP(o.createtime, r));
	const done = os.filter(o => o.status_id == 7), ts = S.tracks.filter(t => t.driver_id == d.driver_id && inP(dt(new Date(t.starttime * 1000)), r));
	const sum = (a, f) => Math.round(a.reduce((s, x) => s + +f(x), 0) * 1000) / 1000;
	const dist = f => sum(ts.filter(f), t => t.distance), own = t => !(+t.order_id > 0) && ['ride', 'taxoff'].includes(t.track_status);
	const cost_orders = sum(done, o => o.cost), priv = sum(ts.filter(own), t => t.cost);
	return { period: p, date_start: r[0], date_end: r[1], complete: done.length, cancel: os.filter(o => ![4, 5, 11, 7].includes(o.status_id)).length,
		cost: cost_orders + priv, cost_orders, distance_private_cost: priv, distance_all: dist(() => true), distance_free: dist(t => t.track_status === 'free'),
		distance_accept: dist(t => ['accept', 'arrive'].includes(t.track_status)), distance_private: dist(own), distance_order: dist(t => +t.order_id > 0 && t.track_status === 'ride') };
}
function groupView(g, cid) {
	const ms = D.chat.messages.filter(m => m.group_id == g.id), unread = ms.filter(m => !m.read && m.client_id != cid).length;
	const clients = D.drivers.filter(d => member(g, d)).map(d => ({ client_id: d.client_id, nickname: d.nickname, ch: (car(d.car_id || d.cars[0]) || {}).ch || '', poz: (car(d.car_id || d.cars[0]) || {}).poz || '' }));
	return Object.assign({}, g, { members: undefined, unread, read: unread ? 0 : 1, fixed: g.fixed || 0, clients: [{ client_id: 0, nickname: 'Диспетчер', ch: '', poz: '' }, ...clients], messages: ms });
}

async function central(req, res, u) { // api.example: /api/method/{m}/api_id/{id}/random/{r}/sig/{sig}
	const m = u.pathname.match(/^\/api\/method\/([^/]+)\/api_id\/([^/]*)\/random\/([^/]*)\/sig\/([^/]*)$/);
	if (!m) return send(res, 'not found', 404, 'text/plain');
	const f = qs.parse((await body(req)).toString());
	if (m[2] !== API_ID || m[4] !== md5('api_id=' + API_ID + 'method=' + m[1] + 'random=' + m[3] + API_KEY)) return err(res, 3, 'Неверная подпись');
	if (m[1] === 'ping' || m[1] === 'pong') return ok(res, { time: now() });
	if (m[1] !== 'detect_server_by_driver_code') return err(res, 4, 'Неизвестный метод');
	const d = D.drivers.find(d => d.code === f.driver_code);
	if (!d) return err(res, 2, 'Неверный код водителя');
	const c = city(d);
	ok(res, { server: [{ city_id: String(c.city_id), city_name: c.city_name, currency: c.currency, host: c.host, port: String(c.port), mob_port: String(c.mob_port), key: c.key,
		driver_client_key: d.client_key, la: String(c.la), lo: String(c.lo), zoom: String(c.zoom), taxi_name: c.taxi_name, phone_prefix: c.phone_prefix, tile_server: c.tile_server }] });
}
async function cityApi(req, res, u) { // city host: /api/client_key/{ck}/method/{m}/random/{r}/sig/{sig}
	const m = u.pathname.match(/^\/api\/client_key\/([^/]*)\/method\/([^/]+)\/random\/([^/]*)\/sig\/([^/]*)$/);
	if (!m) return send(res, 'not found', 404, 'text/plain');
	const raw = await body(req), d = byKey(m[1]), c = d && city(d);
	if (!d) return err(res, 5, 'Неизвестный ключ клиента');
	if (m[4] !== md5('client_key=' + m[1] + 'method=' + m[2] + 'random=' + m[3] + c.key)) return err(res, 3, 'Неверная подпись');
	const f = /multipart/.test(req.headers['content-type'] || '') ? multipart(raw, req.headers['content-type']) : qs.parse(raw.toString());
	logS('http', d, m[2], []);
	const r = DCC[m[2]] && DCC[m[2]](d, c, f);
	if (r) return r instanceof Error ? err(res, 7, r.message) : ok(res, r);
	if (m[2] === 'add_car') {
		const id = Math.max(...D.cars.map(x => x.id)) + 1, prev = car(d.cars[d.cars.length - 1]) || {};
		const nc = { id, ch: prev.ch || D.channels[0].ch, poz: String(Math.max(...D.cars.map(x => +x.poz)) + 1), carnr: '', mark: '', model: '', color: '', status: '0', cause: '',
			tariff: prev.tariff || '1', jtariff: prev.jtariff || '1', options: '' };
		D.cars.push(nc); d.cars.push(id);
		return ok(res, nc);
	}
	if (m[2] === 'upload') {
		if (!f.uploaded_file || !f.title) return err(res, 6, 'Нет файла');
		const u = { client_id: d.client_id, title: f.title.toString(), description: (f.description || '').toString(), size: f.uploaded_file.length, t: now() };
		S.uploads.push(u); S.files[u.description + u.title] = f.uploaded_file;
		return ok(res, u);
	}
	err(res, 4, 'Неизвестный метод');
}
// NetworkDCC's methods (reply shapes in /work/dev/DCC-CONTRACT.md): the driver's profile and flags are flat keys the app saves as settings.
function profile(d, c) {
	const k = car(d.car_id), p = Object.assign({ client_id: d.client_id, driver_id: d.driver_id, udp_port: c.udp_port, name: d.name, fio: d.fio, nickname: d.nickname, phone: d.phone,
		my_options_ids: (k || car(d.cars[0]) || {}).options || '' }, D.settings, d.flags);
	if (k) Object.assign(p, { selected_car_id: k.id, car_id: k.id, ch: k.ch, poz: k.poz, carnr: k.carnr, mark: k.mark, model: k.model, color: k.color });
	for (const key in p) p[key] = String(p[key]);
	return p;
}
const area = a => JSON.stringify(a.area);
const DCC = {
	login: (d, c, f) => { if (f.client_key !== d.client_key || f.city_id != c.city_id) return new Error('Неверный ключ или город'); d.token = f.token; return profile(d, c); },
	channels_get: () => ({ channels: D.channels }),
	parkings_get: (d) => ({ parks: D.parks.filter(p => p.city_id == d.city_id).map(p => ({ park_id: p.id, name: p.name, color: p.color, area_sektor: area(p), city_id: p.city_id, gpscheck: p.gpscheck, position: p.position })),
		cities: D.cities.map(c => ({ id: c.city_id, name: c.city_name })) }),
	zones_get: (d) => ({ zones: D.zones.filter(z => z.city_id == d.city_id).map(z => ({ park_id: z.id, owner_id: z.owner_id, name: z.name, add_summ: z.add_summ, area_sektor: area(z), city_id: z.city_id,
		color: z.color, position: z.position, gpscheck: z.gpscheck })) }),
	tarifs_get: (d) => {
		const ts = D.tariffs.filter(t => t.city_id == d.city_id), ids = ts.map(t => t.id);
		return { tarifs: ts.map(t => { const c = D.tariff_costs.find(c => c.tariff_id == t.id && c.park_id == 0) || {};
				return { id: t.id, name: t.name, posadkacost: c.posadkacost, kmcost: c.kmcost, freekm: c.freekm, freewaittime: c.freewaittime, waittimecost: c.waittimecost }; }),
			costs: D.tariff_costs.filter(c => ids.includes(c.tariff_id)), adds: D.tariff_adds.filter(a => ids.includes(a.tarif_id)) };
	},
	option_list: () => ({ options: D.options }),
	driver_get: (d, c) => Object.assign(profile(d, c), { cars: d.cars.map(car).map(k => { const o = {}; for (const n of ['id', 'ch', 'poz', 'carnr', 'mark', 'model', 'color', 'status', 'cause', 'tariff', 'jtariff', 'options']) o[n] = String(k[n]); return o; }),
		penalties: D.penalties, causes: D.causes, actions: D.actions })
};
function images(req, res, u) { // /images/client.php?id=&type=s: the driver's uploaded photo, else a square in the colour of the driver's channel (grey for others)
	const d = byClient(u.searchParams.get('id')) || { cars: [] }, photo = S.files['drivers/' + d.driver_id + '/photo.jpg'];
	if (photo) return send(res, photo, 200, 'image/jpeg');
	const ch = D.channels.find(x => x.ch === (car(d.car_id || d.cars[0]) || {}).ch), hex = ch ? ch.color : '9E9E9E';
	send(res, png(u.searchParams.get('type') === 's' ? 64 : 256, [0, 2, 4].map(i => parseInt(hex.substr(i, 2), 16))), 200, 'image/png');
}
async function sockApi(req, res, u) { // host:udp_port REST
	let m;
	if (u.pathname === '/api/cars/tracker' && req.method === 'POST') {
		let t; try { t = JSON.parse((await body(req)).toString('latin1')); } catch (e) { return err(res, 1, 'Ошибка JSON'); }
		if (!D.drivers.find(d => d.driver_id == t.driver_id) || t.track_id === undefined) return err(res, 2, 'Неизвестный трек');
		return ok(res, { track_id: track(t) });
	}
	if ((m = u.pathname.match(/^\/api\/orders\/driver_history\/(\d+)\/([a-z_]+)$/))) {
		const d = byClient(m[1]), r = period(m[2]);
		if (!d || !r) return err(res, 2, 'Нет данных');
		const orders = D.orders.filter(o => o.driver_client_id == d.client_id && inP(o.createtime, r) && ![4, 5, 11].includes(o.status_id));
		return ok(res, { period: m[2], orders });
	}
	if ((m = u.pathname.match(/^\/api\/orders\/driver_history_statistics\/(\d+)$/))) {
		const d = byClient(m[1]);
		return d ? ok(res, ['day', 'current_month', 'previous_month'].map(p => stats(d, p))) : err(res, 2, 'Нет данных');
	}
	if (u.pathname === '/api/chat/groups/client') {
		const d = byClient(u.searchParams.get('client_id'));
		return d ? ok(res, D.chat.groups.filter(g => member(g, d)).map(g => groupView(g, d.client_id))) : err(res, 2, 'Нет клиента');
	}
	if ((m = u.pathname.match(/^\/api\/chat\/groups\/get_fixed_message\/(\d+)$/))) {
		const f = D.chat.messages.filter(x => x.group_id == m[1] && x.fixed).pop();
		return ok(res, f || { id: 0 });
	}
	send(res, 'not found', 404, 'text/plain');
}
async function dispatch(req, res, u) { // for tests: the dispatcher's side and a look at what arrived
	const j = req.method === 'POST' ? JSON.parse((await body(req)).toString() || '{}') : {};
	const p = u.pathname.slice(10);
	if (p === 'state') return send(res, {
		drivers: online().map(d => ({ client_id: d.client_id, car_id: d.car_id, park: d.park, park_status: d.status, queue: d.park > 1 ? online().filter(x => x.park == d.park && x.car_id).sort((a, b) => a.since - b.since).indexOf(d) + 1 : 0,
			balance: d.balance, gps: d.gps, radius: d.radius, tech: d.tech, order: (active(d) || {}).id || 0 })),
		orders: D.orders.map(o => ({ id: o.id, status_id: o.status_id, car_id: o.car_id, driver_client_id: o.driver_client_id, cost: o.cost, distance: o.distance })),
		tracks: S.tracks, uploads: S.uploads, chat: D.chat.messages, log: S.log });
	if (p === 'reset') { Object.values(io.sockets.sockets).forEach(s => s.disconnect(true)); reset(); return send(res, { ok: 1 }); }
	if (p === 'order') { // status_id 3 with car_id: an order put in that car's own queue
		const o = fill(Object.assign({}, j, { status_id: j.status_id == 3 ? 3 : 1, driver_client_id: 0 })); D.orders.push(o);
		const d = o.status_id == 3 && online().find(x => x.car_id == o.car_id);
		if (d) out(d, 'driver_jorder_online', view(o, d)); else if (o.status_id != 3) offer(o);
		return send(res, o);
	}
	if (p === 'cancel') { const o = order(j.id); if (!o || ![1, 2, 4, 5, 11].includes(o.status_id)) return send(res, { error: 'no open order' }, 404); cancel(o, +j.status_id || 6); return send(res, o); }
	if (p === 'chat') { const g = D.chat.groups.find(g => g.id == j.group_id); return g ? send(res, chat(g, 0, j)) : send(res, { error: 'no group' }, 404); }
	if (p === 'event' || p === 'drop') { // an event to one driver (need_update, driver_need_config_reload …), or its connection cut
		const d = byClient(j.client_id);
		if (!d || !d.sock) return send(res, { error: 'not online' }, 404);
		if (p === 'drop') { const t = d.sock.conn.transport; if (t.socket) t.socket.terminate(); else d.sock.conn.close(); } else out(d, j.event, ...(j.data === undefined ? [] : [j.data]));
		return send(res, { ok: 1 });
	}
	if (p === 'balance') { const d = byClient(j.client_id); if (!d) return send(res, { error: 'no driver' }, 404); d.balance = +j.balance; out(d, 'balance', { client_id: d.client_id, balance: d.balance }); return send(res, { balance: d.balance }); }
	if (p === 'tech') { const d = byClient(j.client_id); if (!d || !d.tech) return send(res, { error: 'no driver' }, 404); d.tech.state = j.state; out(d, 'driver_tech_state', d.tech); return send(res, d.tech); }
	send(res, { error: 'not found' }, 404);
}
const route = table => (req, res) => {
	const u = new URL(req.url, 'http://x'), h = table.find(([re]) => re.test(u.pathname));
	Promise.resolve(h ? h[1](req, res, u) : send(res, 'not found', 404, 'text/plain')).catch(e => { console.error(e); send(res, { error: 1, error_msg: String(e) }, 500); });
};

reset();
const UPDATE = Buffer.from('stand-in update package'); // what need_update_url serves
const c0 = D.cities[0], tls = { key: fs.readFileSync(path.join(__dirname, 'certs/server.key')), cert: fs.readFileSync(path.join(__dirname, 'certs/server.crt')) };
const sockSrv = https.createServer(tls, route([[/^\/api\//, sockApi]]));
const io = require('socket.io')(sockSrv);
io.on('connection', socket);
const ports = [process.env.HTTPS_PORT || 443, process.env.SOCK_PORT || c0.udp_port, process.env.HTTP_PORT || c0.port];
https.createServer(tls, route([[/^\/api\/method\//, central], [/^\/api\/client_key\//, cityApi], [/^\/images\/client\.php$/, images]])).listen(ports[0], () =>
	sockSrv.listen(ports[1], () =>
		http.createServer(route([[/^\/api\/client_key\//, cityApi], [/^\/dispatch\//, dispatch], [/^\/update\/taxidriver\.apk$/, (req, res) => send(res, UPDATE, 200, 'application/vnd.android.package-archive')]])).listen(ports[2], () => console.log('stand-in dispatch server on ' + ports.join(', ')))));
