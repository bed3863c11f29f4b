// Stand-in for the app's hosted backend (not reachable here): the real parse-server on local
// PostgreSQL at http://127.0.0.1:1337/parse, and the socket.io 1.x endpoint that SocketManager talks
// to at http://127.0.0.1:6969, in one node process.
const fs = require('fs');
const http = require('http');
const path = require('path');
const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

process.chdir(__dirname); // the files adapter keeps uploads under ./files
const mailLog = path.join(__dirname, 'mails.log');

// A client sends "login user" with its user's objectId and joins that user's room; cloud code
// (cloud/main.js) emits "notification" to the room. "connected" makes SocketManager send its login
// again, as after a reconnect.
const io = require('socket.io')();
io.on('connection', socket => {
    socket.on('login user', userId => socket.join(userId));
    socket.emit('connected');
});
global.io = io;

async function main() {
    const server = new ParseServer({
        appId: 'myblood',
        clientKey: 'myblood-client',
        masterKey: 'myblood-master',
        masterKeyIps: ['127.0.0.1', '::1', '::ffff:127.0.0.1'],
        databaseURI: 'postgres://myblood:myblood@127.0.0.1:5432/myblood',
        serverURL: 'http://127.0.0.1:1337/parse',
        publicServerURL: 'http://127.0.0.1:1337/parse',
        appName: 'MyBlood',
        cloud: path.join(__dirname, 'cloud/main.js'),
        allowClientClassCreation: true,
        allowCustomObjectId: true,
        enforcePrivateUsers: false,
        fileUpload: { enableForPublic: true },
        filesAdapter: new FSFilesAdapter(),
        // Records each mail as one JSON line instead of sending it.
        emailAdapter: {
            sendMail: async mail => fs.appendFileSync(mailLog, JSON.stringify(mail) + '\n'),
        },
    });
    await server.start();
    const app = express();
    app.use('/parse', server.app);
    app.listen(1337, '127.0.0.1');
    const socketServer = http.createServer();
    io.attach(socketServer);
    socketServer.listen(6969, '127.0.0.1');
    console.log('parse-server on http://127.0.0.1:1337/parse, socket.io on http://127.0.0.1:6969, mails to ' + mailLog);
}

main().catch(err => {
    console.error(err);
    process.exit(1);
});
