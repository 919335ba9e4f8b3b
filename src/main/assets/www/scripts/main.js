// Sends a request; calls done with the response text.
function send(method, url, body, done) {
    var xhr = new XMLHttpRequest();
    xhr.open(method, url, true);
    xhr.onload = function () {
        if (done) done(xhr.responseText);
    };
    xhr.send(body);
}

function logout() {
    send('GET', '/logout', null, function () { window.location = '/'; });
    return false;
}

function downloadFile(path) {
    window.location = '/iStorageAction_downloadFile' + path;
    return false;
}

function deleteFile(path) {
    if (confirm('Delete this item?')) {
        send('POST', '/iStorageAction_deleteFile', path, function () { window.location.reload(); });
    }
    return false;
}

function newFolder() {
    var name = prompt('Folder name');
    if (name) {
        send('POST', '/iStorageAction_newFolder', name, function () { window.location.reload(); });
    }
    return false;
}

function enterPasscode() {
    var password = prompt('Password of the secured folder');
    if (password != null) {
        send('POST', '/iStorageAction_enterPasscode', password, function (res) {
            if (res == 'true') window.location = '/SECURED'; else alert('Wrong password');
        });
    }
    return false;
}

// Uploads the files one by one (one multipart request each) into the folder shown.
function uploadFiles(files) {
    var i = 0;
    function next() {
        if (i >= files.length) {
            window.location.reload();
            return;
        }
        var data = new FormData();
        data.append('file', files[i++]);
        send('POST', '/iStorageAction_uploadFile', data, next);
    }
    next();
}

function setFilter(name) {
    send('GET', '/filter/' + name, null, function () { window.location.reload(); });
    return false;
}

window.onload = function () {
    var links = { itemAll: 'All', itemImg: 'Images', itemVideo: 'Video' };
    for (var cls in links) {
        var link = document.querySelector('.' + cls);
        if (link) link.onclick = setFilter.bind(null, links[cls]);
    }
    var zone = document.getElementById('dropZone');
    var input = document.getElementById('fileInput');
    if (zone) {
        zone.ondragover = function (e) { e.preventDefault(); zone.className = 'dropZone over'; };
        zone.ondragleave = function () { zone.className = 'dropZone'; };
        zone.ondrop = function (e) { e.preventDefault(); uploadFiles(e.dataTransfer.files); };
        zone.onclick = function () { input.click(); };
        input.onchange = function () { uploadFiles(input.files); };
    }
};
