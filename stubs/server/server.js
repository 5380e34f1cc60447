// Stand-in for the app's PHP backends, socket server and licence servers (they can't be had here): state kept in memory.
'use strict';
const fs = require('fs');
const path = require('path');
const https = require('https');
const { Server } = require('socket.io');

const USER = 1, GROUP = 3;
const users = new Map();    // id -> {id, completeName, nickname, password, picture, miniPicture, kind}
const contacts = new Map(); // id -> [contact ids, in the order added]
const blocks = [];          // [{idUser, idContact}]
const messages = [];        // [{sender, receiver, message}]
let nextId = 1;

const byNickname = (nick, kind) => [...users.values()].find(u => u.nickname === nick && (!kind || u.kind === kind));
const listOf = id => { if (!contacts.has(id)) contacts.set(id, []); return contacts.get(id); };
const membersOf = groupId => [...contacts.entries()].filter(([, l]) => l.includes(groupId)).map(([id]) => id);
const filled = (...vals) => vals.every(v => typeof v === 'string' && v !== '');

function createAccount(p, kind, okCode) {
  if (!filled(p.completeName, p.nickname, p.password)) return { code: '400' };
  if (byNickname(p.nickname)) return { code: '210' };
  const id = nextId++;
  users.set(id, { id, completeName: p.completeName, nickname: p.nickname, password: p.password, picture: '', miniPicture: '', kind });
  return { code: okCode };
}

function storeMessage(sender, receiver, message) {
  if (!filled(String(sender ?? ''), String(receiver ?? ''), message)) return false;
  messages.push({ sender: String(sender), receiver: String(receiver), message });
  return true;
}

const routes = {
  'start_session.php': p => {
    const u = byNickname(p.nickname, USER);
    if (!u || u.password !== p.password) return { code: '404' };
    return { code: '200', data: { userData: { idUser: String(u.id), userCompleteName: u.completeName, userNickname: u.nickname } } };
  },
  'insert_new_user.php': p => createAccount(p, USER, '201'),
  'insert_new_chatgroup.php': p => createAccount(p, GROUP, '253'),
  'get_contact_list.php': p => ({
    code: '200',
    userContacts: (contacts.get(Number(p.idUser)) || []).map(id => users.get(id)).map(c => ({
      idContact: String(c.id), contactName: c.completeName, contactNickName: c.nickname,
      profilePicture: c.picture || '', contactStateId: c.kind,
    })),
  }),
  'add_contact.php': p => {
    const id = Number(p.idUser), me = users.get(id);
    if (!me || me.kind !== USER) return { code: '400' };
    const c = byNickname(p.nicknameContact, USER);
    if (!c) return { code: '204' };
    if (c.id === id) return { code: '400' };
    const list = listOf(id);
    if (list.includes(c.id)) return { code: '202' };
    list.push(c.id);
    return { code: '201' };
  },
  'insert_contact_list.php': p => {
    const id = Number(p.idUser), me = users.get(id), c = users.get(Number(p.idContact));
    if (!me || me.kind !== USER || !c || c.kind !== USER || c.id === id) return { code: '400' };
    const list = listOf(id);
    if (list.includes(c.id)) return { code: '202' };
    list.push(c.id);
    return { code: '201' };
  },
  'add_chatgroup.php': p => {
    const id = Number(p.idUser), me = users.get(id);
    if (!me || me.kind !== USER) return { code: '400' };
    const g = byNickname(p.chatgroupContact, GROUP);
    if (!g) return { code: '254' };
    const list = listOf(id);
    if (list.includes(g.id)) return { code: '252' };
    list.push(g.id);
    return { code: '251' };
  },
  'block_contact.php': p => {
    const id = Number(p.idUser), cid = Number(p.idContact), list = contacts.get(id) || [];
    if (!list.includes(cid)) return { code: '400' };
    list.splice(list.indexOf(cid), 1);
    blocks.push({ idUser: id, idContact: cid });
    return { code: '201' };
  },
  'insert_new_message.php': p => ({ code: storeMessage(p.idUserSender, p.idUserReceiver, p.message) ? '201' : '400' }),
  'get_messages.php': p => {
    const a = String(p.idUser), b = String(p.idContact), other = users.get(Number(b));
    const isGroup = other && other.kind === GROUP;
    return {
      code: '200',
      messages: messages.filter(m => isGroup ? m.receiver === b
        : (m.sender === a && m.receiver === b) || (m.sender === b && m.receiver === a)),
    };
  },
  'update_profile.php': p => {
    const u = users.get(Number(p.idUser));
    if (!u) return { code: '400' };
    if (p.newCompleteName) u.completeName = p.newCompleteName;
    if (p.image) u.picture = p.image;
    if (p.miniImage) u.miniPicture = p.miniImage;
    return { code: '201' };
  },
  'get_profile_picture.php': p => {
    const u = users.get(Number(p.idUser));
    return u ? { code: '200', profilePicture: u.picture, miniProfilePicture: u.miniPicture } : { code: '404' };
  },
  'UpdateLicenceDate.php': () => ({ code: '400', desc: 'Licencia no actualizada' }),
  'get_id_device.php': p => ({ status: 'error', device_id: p.device_id, message: 'Dispositivo no registrado' }),
};
routes['insert_new_message_chatgroup.php'] = routes['insert_new_message.php'];

const HELP = '<!DOCTYPE html><html><head><meta charset="utf-8"><title>Ayuda</title></head>' +
  '<body><p>Esta es la ayuda de la aplicación de chat: agregue contactos o grupos por su apodo y escríbales desde la lista de contactos.</p></body></html>';

function handler(req, res) {
  console.log(new Date().toISOString(), req.method, req.headers.host || '', req.url);
  const name = decodeURIComponent(new URL(req.url, 'http://x').pathname.split('/').pop());
  const send = (status, type, body) => { res.writeHead(status, { 'Content-Type': type }); res.end(body); };
  if (req.method === 'GET' && !name.endsWith('.php')) return send(200, 'text/html; charset=utf-8', HELP);
  let body = '';
  req.setEncoding('utf8');
  req.on('data', d => { body += d; });
  req.on('end', () => {
    const route = req.method === 'POST' && Object.prototype.hasOwnProperty.call(routes, name) && routes[name];
    if (!route) return send(404, 'application/json', JSON.stringify({ code: '404' }));
    const reply = route(Object.fromEntries(new URLSearchParams(body)));
    send(200, 'application/json; charset=utf-8', JSON.stringify(reply));
  });
}

const run = path.join(__dirname, '..', 'run');
const tls = { key: fs.readFileSync(path.join(run, 'stub.key')), cert: fs.readFileSync(path.join(run, 'stub.crt')) };
https.createServer(tls, handler).listen(443, '127.0.0.1');
const socketServer = https.createServer(tls, handler);
const io = new Server(socketServer);
socketServer.listen(3000, '127.0.0.1');

const sockets = new Map(); // user id -> socket
io.on('connection', socket => {
  socket.on('register user', userId => { socket.userId = Number(userId); sockets.set(Number(userId), socket); });
  socket.on('join chat', data => { socket.chat = data; });
  socket.on('new message', raw => {
    let m;
    try { m = typeof raw === 'string' ? JSON.parse(raw) : raw; } catch (e) { return; }
    if (!m || !storeMessage(m.senderId, m.contactId, m.message)) return;
    const out = JSON.stringify({ senderId: m.senderId, contactId: m.contactId, message: m.message, timestamp: Date.now() });
    const targets = m.isGroup ? membersOf(Number(m.contactId)).filter(id => id !== Number(m.senderId)) : [Number(m.contactId)];
    for (const id of targets) { const s = sockets.get(id); if (s && s.connected) s.emit('new message', out); }
  });
  socket.on('disconnect', () => { if (sockets.get(socket.userId) === socket) sockets.delete(socket.userId); });
});
